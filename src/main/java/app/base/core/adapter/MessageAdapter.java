/*
 * Binds a list of MessageBean objects to rows showing the title, the push time and an unread
 * marker; setData swaps in a new list and redraws.
 */
package app.base.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private List<MessageBean> messages;

    public MessageAdapter(Context context, List<MessageBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * The new list is kept by reference and replaces the old one whole. A null list would throw on
     * the next getCount.
     */
    public void setData(List<MessageBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        MessageBean bean = messages.get(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.message_time)).setText(bean.getPushTime());
        // The marker is hidden only when isRead is exactly 1; 0 or any other value shows it.
        // INVISIBLE rather than GONE keeps the marker's space in the row either way.
        convertView.findViewById(R.id.message_unread).setVisibility(bean.getIsRead() == 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
