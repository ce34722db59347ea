/*
 * Inflates the layout named by getLayoutId and passes it to initViews, calling initArguments first
 * so subclasses can read their arguments before building views. showLoading and hideLoading
 * forward to the host only when it is a BaseActivity. Otherwise they do nothing, including while
 * the fragment is detached.
 */
package app.keep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortetor.ip360.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected void initArguments() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root, inflater, container, savedInstanceState);
        return root;
    }

    public void showLoading(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }
}
