/*
 * Presents a list of choices, building one tappable row per string in items when it is
 * constructed. Each row is inflated from selecte_dialog_item and stacked in a vertical
 * LinearLayout that serves as the whole content view. A tap reports the row index to the listener,
 * if one is set, and then closes the dialog. Rows read mItemClickListener at tap time, so the
 * listener can be set after construction.
 */
package cn.daldevik.pt.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.pt.R;

public class SelecteDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener mItemClickListener;
    /**
     * After init this holds only the last inflated row.
     */
    private View contentView;
    /**
     * Read once in init; changing the array later does not rebuild the rows.
     */
    String[] mItems;
    private LinearLayout mContent;

    public interface OnItemClickListener {
        public void onItemClick(View parent, View view, int position);
    }

    public SelecteDialog(Context context, String[] items) {
        super(context);
        mItems = items;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        getContext().setTheme(android.R.style.Theme_InputMethod);
        mContent = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(lp);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundResource(R.drawable.dialog_bg);
        super.setContentView(mContent);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mItems.length; i++) {
            // The final copy is captured by the row's listener, so the third row reports position
            // 2.
            final int position = i;
            // With a null parent, the XML layout params of the item root are not applied, and
            // addView gives it LinearLayout defaults.
            contentView = inflater.inflate(R.layout.selecte_dialog_item, null);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The parent argument is always the container mContent.
                        mItemClickListener.onItemClick(mContent, v, position);
                    }
                    dismiss();
                }
            });
            TextView tv_item = (TextView) contentView.findViewById(R.id.tv_item);
            tv_item.setText(mItems[i]);
            mContent.addView(contentView);
        }

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_fade_in_out);

        WindowManager.LayoutParams attributesParams = window.getAttributes();
        attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributesParams.dimAmount = 0.4f;
        // The dialog takes 80% of the display width, for example 864 px on a 1080 px display.
        int width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Left empty; each row handles its own clicks.
     */
    public void onClick(View v) {

    }

    /**
     * Replaces any earlier listener. With null, rows still close the dialog but report nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

}
