/*
 * A RelativeLayout that draws a focus halo around one centered content view. init reads the
 * padding of the focus_scale_bg nine-patch and applies it as this view's padding, so the content
 * sits inside the halo's border. The two initLayoutParams methods subtract that same padding from
 * the caller's margins, so the margins position the content rather than the halo. On focus the
 * view is brought to front, and each change is forwarded to one optional listener with the halo as
 * the source.
 */
package com.lordalia.paylib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordalia.paylib.R;

/**
 * 通用组件的焦点
 */
public class HaloView<T extends View> extends RelativeLayout implements
        View.OnFocusChangeListener {



    /**
     * The single wrapped child; null when the view is built by the two AttributeSet constructors.
     */
    private T contentView;
    private Rect paddingRect;
    /**
     * A separate slot, because the View's own focus listener is taken by init for this class.
     */
    private OnFocusChangeListener onFocusChangeListener;

    public HaloView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public HaloView(Context context, AttributeSet attrs) {
        super(context, attrs);


        init();
    }

    /**
     * init() adds contentView, so this is the constructor that supplies it. The other two, which a
     * layout inflater calls, leave it null.
     */
    public HaloView(Context context, T view) {
        super(context);
        // Must be assigned before init, or it would not be added.
        contentView = view;
        init();

    }

    public T getContentView() {
        return contentView;
    }

    private void init() {

        setBackgroundResource(R.drawable.stv_pay_selector_wx);

        // Decoded only to read its nine-patch chunk, which holds the padding.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.focus_scale_bg);
        byte[] chunk = bitmap.getNinePatchChunk();
        // Padding, focusability, the listener and the content view are all set only for a real
        // nine-patch; otherwise paddingRect stays null and the margin methods below would throw on
        // it.
        if (NinePatch.isNinePatchChunk(chunk)) {
            paddingRect = NinePatchChunk.deserialize(chunk).mPaddings;
            setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
                    paddingRect.bottom);

            setFocusable(true);
            // Setting another listener through setOnFocusChangeListener would replace this one and
            // stop forwarding, so outside code should use addOnFocusChangeListener.
            setOnFocusChangeListener(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inflated from a layout, there is no content view yet: the layout's children are
            // added later.
            if (contentView != null) {
                contentView.setLayoutParams(lp);
                addView(contentView);
            }
        }
    }

    /**
     * Null when init found no nine-patch chunk.
     */
    public Rect getPaddingRect() {
        return paddingRect;
    }

    private void onFocus() {
        // Draws this halo above siblings it may overlap.
        bringToFront();

    }

    private void lostFocus() {

    }

    public void addOnFocusChangeListener(OnFocusChangeListener lsn) {
        // Keeps only one listener; a later call replaces the earlier one.
        onFocusChangeListener = lsn;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The listener receives this halo as the view, not v.
        if (hasFocus) {
            onFocus();
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(this, true);
            }

        } else {
            lostFocus();
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(this, false);
            }
        }
    }

    /**
     * 处理参数配置
     * 保证数值不会受到焦点的无影响
     * 此类view所响应的边距设置是相对于内容部分，适用于内容view的边距设置
     *
     * @param haloParams
     */
    public void initLayoutParams(ViewGroup.LayoutParams haloParams) {

        // Changes the caller's params in place, so calling twice subtracts the padding twice. With
        // left padding 20 and leftMargin 100, the margin becomes 80, the halo starts at 80, and
        // the content starts at 100. Other LayoutParams types are applied unchanged.
        if (haloParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) haloParams;
            params.leftMargin -= paddingRect.left;
            params.topMargin -= paddingRect.top;
            params.bottomMargin -= paddingRect.bottom;
            params.rightMargin -= paddingRect.right;

        } else if (haloParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) haloParams;
            params.leftMargin -= paddingRect.left;
            params.topMargin -= paddingRect.top;
            params.bottomMargin -= paddingRect.bottom;
            params.rightMargin -= paddingRect.right;

        } else if (haloParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) haloParams;
            params.leftMargin -= paddingRect.left;
            params.topMargin -= paddingRect.top;
            params.bottomMargin -= paddingRect.bottom;
            params.rightMargin -= paddingRect.right;

        }
        setLayoutParams(haloParams);

    }

    /**
     * 处理参数配置
     * 保证数值不会受到焦点的无影响
     * 此类view所响应的边距设置是相对于光环部分，适用在，布局时，光环边缘没有固定从哪个边部位置对齐的情况
     * @param haloParams
     */
    public void initLayoutParamsAutoLayoutChildView(ViewGroup.LayoutParams haloParams) {

        // Builds fresh WRAP_CONTENT params and leaves the caller's untouched; the caller's size
        // and any RelativeLayout rules are not copied. A bottom or right margin of 0 is treated as
        // unset and kept at 0 rather than going negative: a rightMargin of 50 with padding 20
        // gives 30, and 0 stays 0.
        if (haloParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) haloParams;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (params.leftMargin - paddingRect.left);
            lp.topMargin = (params.topMargin - paddingRect.top);
            if (params.bottomMargin !=0) {
                lp.bottomMargin = (params.bottomMargin - paddingRect.bottom);
            }
            if (params.rightMargin != 0 ) {
                lp.rightMargin = (params.rightMargin - paddingRect.right);
            }

            setLayoutParams(lp);

        } else if (haloParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) haloParams;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (params.leftMargin - paddingRect.left);
            lp.topMargin = (params.topMargin - paddingRect.top);
            if (params.bottomMargin !=0) {
                lp.bottomMargin = (params.bottomMargin - paddingRect.bottom);
            }
            if (params.rightMargin !=0) {
                lp.rightMargin = (params.rightMargin - paddingRect.right);
            }
            setLayoutParams(lp);

        } else if (haloParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) haloParams;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (params.leftMargin - paddingRect.left);
            lp.topMargin = (params.topMargin - paddingRect.top);
            if (params.bottomMargin !=0) {
                lp.bottomMargin = (params.bottomMargin - paddingRect.bottom);
            }
            if (params.rightMargin !=0) {
                lp.rightMargin = (params.rightMargin - paddingRect.right);
            }
            setLayoutParams(lp);

        }


        // The caller's width and height go to the content view, so the halo wraps the content plus
        // its padding.
        if (contentView != null) {
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                    haloParams.width, haloParams.height));
        }

    }

    public void setViewBackgroud(int resId)
    {
        // Replaces the selector background set in init.
        setBackgroundResource(resId);
    }

}
