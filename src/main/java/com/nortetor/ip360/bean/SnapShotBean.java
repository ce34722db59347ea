/*
 * Adds nothing to BaseResponse; it only gives the response its own type.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class SnapShotBean extends BaseResponse {
}
