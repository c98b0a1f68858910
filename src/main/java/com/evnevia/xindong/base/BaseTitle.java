/*
 * Activity base that shows a modal loading dialog with a spinning icon and fills an optional title
 * bar. showLoadBar dismisses any earlier dialog before building a new one, and hideLoadBar
 * dismisses the current one. The title and option helpers look views up by id in the current
 * layout and do nothing when the id is absent. Option views are looked up once and kept in fields,
 * while the title view is looked up again on every call.
 */
package com.evnevia.xindong.base;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevia.xingdong.R;

import me.dalrovex.tools.base.BaseUi;

public abstract class BaseTitle extends BaseUi {

    private Dialog loadingDialog = null;

    @Override
    public void showLoadBar() {
        // Dismissing first means repeated calls leave only one dialog on screen.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = new Dialog(this, R.style.tdialog);
        // Back cancels the dialog; when isHard is set, touches outside it are also kept from
        // dismissing it.
        loadingDialog.setCancelable(true);
        if (super.isHard) {
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setContentView(R.layout.common_loadbar1);
        ImageView iv = (ImageView) loadingDialog.findViewById(R.id.iv_load);
        // The rotation animation comes from the tools library's resources, and a linear
        // interpolator keeps the spin at an even speed.
        Animation anim = AnimationUtils.loadAnimation(this,
                me.dalrovex.tools.R.anim.rotateloading);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        iv.setAnimation(anim);
        loadingDialog.show();
    }

    @Override
    public void hideLoadBar() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    protected void setTitle(String title) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing -1 for either argument skips that color; the background goes on rl_title_1, which
     * must exist whenever tv_title does.
     */
    protected void setTitleColor(int textColor, int backgroud) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            if (backgroud != -1) {
                View v = findViewById(R.id.rl_title_1);
                v.setBackgroundColor(backgroud);
            }
            if (textColor != -1) {
                tv_title.setTextColor(textColor);
            }
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setTitleColor but takes color resource ids and resolves them through
     * getResources().getColor; -1 skips that side.
     */
    protected void setTitleColorRes(int textColorRes, int backgroudRes) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            if (backgroudRes != -1) {
                View v = findViewById(R.id.rl_title_1);
                v.setBackgroundColor(getResources().getColor(backgroudRes));
            }
            if (textColorRes != -1) {
                tv_title.setTextColor(getResources().getColor(textColorRes));
            }
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title-bar views; the option views below are found lazily and kept once found.
     */
    private TextView tv_title;
    private ImageView iv_opt;
    private TextView tv_opt;
    private View btn_opt;
    private ImageView iv_left_opt;
    private TextView tv_left_opt;
    private View btn_left_opt;

    /**
     * A failed lookup leaves the field null, so the next call searches again; the same holds for
     * every option helper.
     */
    protected void setIvOpt(int resId) {
        if (iv_opt == null) {
            iv_opt = (ImageView) findViewById(R.id.iv_opt);
        }
        if (iv_opt != null) {
            iv_opt.setImageResource(resId);
            iv_opt.setVisibility(View.VISIBLE);
        }
    }

    protected void setTvOpt(String opt) {
        if (tv_opt == null) {
            tv_opt = (TextView) findViewById(R.id.tv_opt);
        }
        if (tv_opt != null) {
            tv_opt.setText(opt);
            tv_opt.setVisibility(View.VISIBLE);
        }
    }

    protected void setOptListener(View.OnClickListener optListener) {
        if (btn_opt == null) {
            btn_opt = findViewById(R.id.btn_opt);
        }
        if (btn_opt != null) {
            btn_opt.setOnClickListener(optListener);
            btn_opt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left-side counterparts of the three right-side option helpers, each with its own cached
     * view.
     */
    protected void setIvLeftOpt(int resId) {
        if (iv_left_opt == null) {
            iv_left_opt = (ImageView) findViewById(R.id.iv_left_opt);
        }
        if (iv_left_opt != null) {
            iv_left_opt.setImageResource(resId);
            iv_left_opt.setVisibility(View.VISIBLE);
        }
    }

    protected void setTvLeftOpt(String opt) {
        if (tv_left_opt == null) {
            tv_left_opt = (TextView) findViewById(R.id.tv_left_opt);
        }
        if (tv_left_opt != null) {
            tv_left_opt.setText(opt);
            tv_left_opt.setVisibility(View.VISIBLE);
        }
    }

    protected void setLeftOptListener(View.OnClickListener optListener) {
        if (btn_left_opt == null) {
            btn_left_opt = findViewById(R.id.btn_left_opt);
        }
        if (btn_left_opt != null) {
            btn_left_opt.setOnClickListener(optListener);
            btn_left_opt.setVisibility(View.VISIBLE);
        }
    }
}
