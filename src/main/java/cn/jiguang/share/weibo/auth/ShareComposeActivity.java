package cn.jiguang.share.weibo.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.utils.AndroidUtils;
import cn.jiguang.share.android.utils.BitmapUtil;
import cn.jiguang.share.android.utils.ResourcesManager;
import cn.jiguang.share.weibo.WeiboAuthorizeHelper;

import java.io.File;

public class ShareComposeActivity extends AuthBaseActivity {

    private static final String[] TEXTS = new String[7];

    static {
        TEXTS[0] = decode("9~<X\u0015\\\r");
        TEXTS[1] = decode("m]`|OEJlsOl]'nN}");
        TEXTS[2] = decode("9zM\\dX|");
        TEXTS[3] = decode("IPhlE");
        TEXTS[4] = decode("9\u000e8(\u0011,\t");
        TEXTS[5] = decode("9zO-\u0016*{");
        TEXTS[6] = decode("9|1*\u0013+\r");
    }

    ShareCallback callback;
    private Button shareButton;
    private ImageView imageView;
    private EditText contentEdit;
    TextView userNameView;
    TextView countView;
    ImageView removeIcon;

    private boolean hasImage = false;
    boolean imageSelected = true;
    private int padding;
    String userName;

    ShareParams shareParams;
    AbsPlatform platform;

    // Reverses the XOR obfuscation of the string constants with a five-step rolling mask
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareParams(ShareParams shareParams) {
        this.shareParams = shareParams;

        if (this.shareParams != null) {
            String path = shareParams.getImagePath();
            Bitmap b = shareParams.getImageData();

            if(!TextUtils.isEmpty(path)){
                File f = new File(path);
                hasImage = f.exists() && f.canRead();
            }else if(b != null && !b.isRecycled()){
                hasImage = true;
            }
        }
        imageSelected = hasImage;
    }

    @Override
    public void onCreate() {
        padding = AndroidUtils.dp2px(getContext(), 10);
        if(helper != null){
            platform = helper.getPlatform();
        }
        if(platform != null && platform.getDb() != null){
            userName = platform.getDb().getUserName();
        }

        initView();
    }

    private void initView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.parseColor(TEXTS[0]));
        layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        View head = createHeadView();
        layout.addView(head);

        View bodyView = createBodyView();
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int p = AndroidUtils.dp2px(getContext(), 15);
        ps.topMargin = ps.rightMargin = ps.leftMargin=p;
        bodyView.setLayoutParams(ps);
        layout.addView(bodyView);

        activity.setContentView(layout);
    }

    private View createBodyView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        userNameView = new TextView(getContext());
        userNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        userNameView.setTextColor(Color.parseColor(TEXTS[4]));
        userNameView.setEllipsize(TruncateAt.END);
        userNameView.setSingleLine(true);
        ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        userNameView.setLayoutParams(ps);
        userNameView.setGravity(Gravity.RIGHT);
        if(!TextUtils.isEmpty(userName)){
            userNameView.setText(userName);
        }else if(helper instanceof WeiboAuthorizeHelper){
            ((WeiboAuthorizeHelper) helper).getUserInfo(new UserInfoCallback(this));
        }
        layout.addView(userNameView);

        View imageArea = createImageArea();
        layout.addView(imageArea);

        shareButton = new Button(getContext());
        ps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(getContext(), 45));
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            shareButton.setBackground(createButtonBackground());
        }else{
            shareButton.setBackgroundDrawable(createButtonBackground());
        }

        shareButton.setText(TEXTS[3]);
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        shareButton.setTextColor(Color.WHITE);
        shareButton.setGravity(Gravity.CENTER);
        shareButton.setLayoutParams(ps);
        shareButton.setOnClickListener(new ShareClickListener(this));
        layout.addView(shareButton);

        return layout;
    }

    private View createImageArea() {
        RelativeLayout body = new RelativeLayout(getContext());

        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            hasImage ? AndroidUtils.dp2px(getContext(), 200) : AndroidUtils.dp2px(getContext(), 120));
        ps.topMargin = ps.bottomMargin = AndroidUtils.dp2px(getContext(), 15);
        body.setLayoutParams(ps);

        Drawable bg = createRoundDrawable(3, 10, Color.parseColor(TEXTS[2]), Color.WHITE);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            body.setBackground(bg);
        }else{
            body.setBackgroundDrawable(bg);
        }

        initEditText();
        body.addView(contentEdit);
        initCountView();
        body.addView(countView);

        if(hasImage){
            imageView = new ImageView(getContext());
            imageView.setId(3);
            int p = AndroidUtils.dp2px(getContext(), 5);
            int w = AndroidUtils.dp2px(getContext(), 80) - 2 * p;
            RelativeLayout.LayoutParams imagePs = new RelativeLayout.LayoutParams(w, w);
            imagePs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imagePs.bottomMargin = imagePs.leftMargin = imagePs.topMargin = p;
            imageView.setLayoutParams(imagePs);
            imageView.setScaleType(ScaleType.FIT_XY);

            String path = shareParams.getImagePath();
            Bitmap b = shareParams.getImageData();
            byte[] data = null;
            try {
                if(!TextUtils.isEmpty(path)){
                    data = BitmapUtil.fileTothumbData(path, 32768L);
                }else if(b != null && !b.isRecycled()){
                    data = BitmapUtil.bitmapToByte(b, 32768L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if(data != null)imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

            imageView.setOnClickListener(new ImageClickListener(this));
            body.addView(imageView);

            removeIcon = new ImageView(getContext());
            removeIcon.setClickable(false);
            w = AndroidUtils.dp2px(getContext(), 22);
            RelativeLayout.LayoutParams iconPs = new RelativeLayout.LayoutParams(w, w);
            removeIcon.setLayoutParams(iconPs);
            Drawable drawable = ResourcesManager.getDrawableFromAssest(getContext(), TEXTS[1], false);
            if(drawable != null){
                removeIcon.setImageDrawable(drawable);
            }
            int p2 = AndroidUtils.dp2px(getContext(), 2);
            removeIcon.setPadding(p2, p2, p2, p2);
            iconPs.addRule(RelativeLayout.ALIGN_RIGHT, 3);
            iconPs.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
            removeIcon.setScaleType(ScaleType.FIT_XY);
            body.addView(removeIcon);

            View splitLine = new View(getContext());
            splitLine.setBackgroundColor(Color.parseColor(TEXTS[2]));
            RelativeLayout.LayoutParams linePs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
            linePs.addRule(RelativeLayout.ABOVE, 3);
            splitLine.setLayoutParams(linePs);
            body.addView(splitLine);
        }

        return body;
    }

    private void initEditText() {
        contentEdit = new EditText(getContext());
        contentEdit.setId(1);
        ViewGroup.LayoutParams ps = hasImage ? new ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(getContext(), 120)) :
            new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        String content = shareParams.getText();
        contentEdit.setPadding(padding, padding, padding, padding);
        contentEdit.setLayoutParams(ps);
        contentEdit.setText(TextUtils.isEmpty(content) ? "" : content);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        contentEdit.setBackgroundColor(Color.TRANSPARENT);
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.addTextChangedListener(new ContentTextWatcher(this));
    }

    private void initCountView() {
        String content = shareParams.getText();

        countView = new TextView(getContext());
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countView.setLayoutParams(ps);
        countView.setPadding(0, 0, padding, padding);
        countView.setTextColor(Color.BLACK);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        countView.setText(String.valueOf(140 - (TextUtils.isEmpty(content) ? 0 : content.length())));
    }

    private Drawable createRoundDrawable(int strokeWidth, int rad, int strokeColor, int fillColor){
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fillColor);
        bg.setCornerRadius(rad);

        if(strokeWidth > 0) {
            bg.setStroke(strokeWidth, strokeColor);
        }
        return bg;
    }

    private StateListDrawable createButtonBackground(){
        Drawable normal = createRoundDrawable(0,3,Color.TRANSPARENT,Color.parseColor(TEXTS[6]));
        Drawable focused = createRoundDrawable(0,3,Color.TRANSPARENT, Color.parseColor(TEXTS[5]));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, focused);
        bg.addState(new int[]{android.R.attr.state_selected}, focused);
        bg.addState(new int[]{android.R.attr.state_focused}, focused);
        bg.addState(StateSet.WILD_CARD, normal);
        return bg;
    }
}
