/*
 * Base for plugin-hosted authorization screens. It builds a shared white header bar with a cancel
 * control and a centered title, and sends a cancel notice to an AuthorizeHelper. setTitleText must
 * run before createHeadView, because the title is copied into the view only once, at that point.
 * The cancel control's click and the back press both go through cancelAuth, which does nothing
 * when no helper has been set.
 */
package cn.jiguang.share.weibo.auth;

import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.ui.PluginActivity;
import cn.jiguang.share.android.utils.AndroidUtils;

public class AuthBaseActivity extends PluginActivity {

    /**
     * Filled once in the static block. Entries 0 to 2 are parsed as colors, and entry 3 is the
     * cancel control's label.
     */
    private static final String[] TEXTS = new String[4];

    static {
        TEXTS[0] = decode("3\u0010X6\u001eQ\u0011");
        TEXTS[1] = decode("3\u0011Y:\u0011U\u0015");
        TEXTS[2] = decode("3\u0012-0\u0018\"\u0011");
        TEXTS[3] = decode("SAraL|");
    }

    protected AuthorizeHelper helper;
    protected String titleText;

    protected TextView cancelButton;
    protected TextView titleView;
    
    /**
     * When true, cancelAuth skips the notice to the helper.
     */
    private boolean cancelled;

    // Reverses the XOR obfuscation of the string constants with a five-step rolling mask
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask cycles on index modulo 5, so characters 0, 5, 10 and so on share the first
            // mask. XOR with the same mask maps each character back.
            switch (index % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes each result share the JVM's canonical String instance.
        return new String(chars).intern();
    }

    public void setTitleText(String text) {
        this.titleText = text;
    }

    public void setHelper(AuthorizeHelper helper) {
        this.helper = helper;
    }

    protected View createHeadView() {
        RelativeLayout headView = new RelativeLayout(getContext());
        // The header is 45 dp tall, converted to pixels for the device density.
        headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(getContext(), 45)));
        headView.setBackgroundColor(Color.WHITE);

        cancelButton = new TextView(getContext());
        cancelButton.setClickable(true);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        cancelButton.setTextColor(AndroidUtils.createColorStateList(Color.parseColor(TEXTS[1]), Color.parseColor(TEXTS[0])));
        cancelButton.setText(TEXTS[3]);

        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ps.addRule(RelativeLayout.ALIGN_LEFT);
        ps.addRule(RelativeLayout.CENTER_VERTICAL);
        ps.leftMargin = AndroidUtils.dp2px(getContext(), 10);
        ps.rightMargin = AndroidUtils.dp2px(getContext(), 10);
        cancelButton.setLayoutParams(ps);
        headView.addView(cancelButton);

        titleView = new TextView(getContext());
        ps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        titleView.setTextColor(Color.parseColor(TEXTS[2]));
        titleView.setEllipsize(TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        // A 160 dp width cap, single-line text and an END ellipsis keep a long title from running
        // into the cancel control.
        titleView.setMaxWidth(AndroidUtils.dp2px(getContext(), 160));
        ps.addRule(RelativeLayout.CENTER_IN_PARENT );
        titleView.setLayoutParams(ps);
        headView.addView(titleView);
        // Reads titleText as it is now, so a later setTitleText does not reach this view.
        titleView.setText(titleText);

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The helper gets the cancel notice first, and then the hosting activity is
                // finished.
                cancelAuth();
                activity.finish();
            }});
        return headView;
    }

    @Override
    public void onBackPress() {
        // PluginActivity handles the back press first, and then the cancel is reported.
        super.onBackPress();
        cancelAuth();
    }

    private void cancelAuth() {
        // No notice is sent when cancelled is already true or when no helper was set, so a null
        // helper is tolerated here.
        if(!cancelled && helper != null){
            helper.onAuthCancle();
        }
    }
}
