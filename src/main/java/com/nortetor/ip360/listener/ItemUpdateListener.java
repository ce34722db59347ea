/*
 * Callback that receives the position of a list item to update.
 */
package com.nortetor.ip360.listener;

public interface ItemUpdateListener {
    void update(int listItemPosition);
}
