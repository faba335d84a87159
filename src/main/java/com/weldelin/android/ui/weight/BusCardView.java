/*
 * Card view that shows a banner plus either a refreshable QR code or an indicator panel with a
 * message and one action button. setData fills the banner, then shows the indicator when a wallet
 * jump URL is present and the code otherwise. While the code shows, two delayed runnables are
 * posted on the view: one calls the owner's onRefresh after the auto interval, and one relabels
 * the refresh text after the manual interval. The owner calls onPause to drop them. Taps on the
 * image or its text also ask for a refresh, throttled by QrCodeImage.isFastClick.
 */
package com.weldelin.android.ui.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldelin.android.R;
import com.weldelin.android.card.offlinecode.util.AlipayBusUrl;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.utils.LogUtils;
import com.weldelin.android.utils.Utils;

public class BusCardView extends FrameLayout {

    public static final String TAG = "inside/demo/bus/BusCardView";


    /**
     * Fired by taps and by the auto-refresh timer; nothing refreshes while it is unset.
     */
    public interface CallBack {
        void onRefresh();
    }

    private CallBack callBack;

    private ImageView cardImg, cardLogo;
    private TextView cardTitle;

    private View qrCodeCardContainer;
    private QrCodeImage qrCodeImage;
    private TextView qrCodeRefreshTV;

    private View indicatorCardContainer;
    private TextView indicatorMessageTV, indicatorActionBtn;

    public BusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.bus_code_view_layout, this);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void log(String msg) {
        LogUtils.i(TAG, msg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardImg = findViewById(R.id.card_img);
        cardLogo = findViewById(R.id.card_logo);
        cardTitle = findViewById(R.id.card_title);
        qrCodeCardContainer = findViewById(R.id.qr_code_container);
        qrCodeImage = findViewById(R.id.qr_code_img);
        qrCodeRefreshTV = findViewById(R.id.qr_code_refresh_message);
        indicatorCardContainer = findViewById(R.id.indicator_container);
        indicatorMessageTV = findViewById(R.id.indicator_message);
        indicatorActionBtn = findViewById(R.id.indicator_action_btn);

        // Both click targets share the image's throttle, so a tap on either within the manual
        // interval since the last refresh is ignored.
        qrCodeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    if (!qrCodeImage.isFastClick()) {
                        callBack.onRefresh();
                    }
                }
            }
        });
        qrCodeRefreshTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    if (!qrCodeImage.isFastClick()) {
                        callBack.onRefresh();
                    }
                }
            }
        });
    }

    public void onPause() {
        log("停止刷新");
        stopRunnable();
    }

    /**
     * Shows the loading animation in the code slot and hides the indicator; timers posted for an
     * earlier code keep running.
     */
    public void loading() {
        qrCodeCardContainer.setVisibility(VISIBLE);
        hideIndicator();
        qrCodeImage.setImageResource(R.drawable.ic_loading_anim);
        qrCodeRefreshTV.setText("加载中");
    }

    private void stopRunnable() {
        stopAutoRefresh();
        stopUpdateQrCodeText();
    }

    public void setData(CardViewModel data) {
        String imgUrl = data.getImageUrl();
        String logoUrl = data.getLogoUrl();
        String title = data.getTitle();
        String detailUrl = data.getCardDetailUrl();
        String cardNo = data.getCardNo();
        String cardType = data.getCardType();

        showBanner(imgUrl, logoUrl, title, new OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlipayBusUrl(getContext()).jump(detailUrl, cardType, cardNo);
            }
        });

        String jumpWalletUrl = data.jumpWalletUrl;
        // A wallet URL means the code is not shown here: the indicator replaces it, and the method
        // returns before any timer starts.
        if (!TextUtils.isEmpty(jumpWalletUrl)){
            showIndicator("不支持的乘车码，请跳转支付宝使用乘车码", "立即跳转", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.jumpToUri(getContext(), jumpWalletUrl);
                }
            });
            return;
        }

        // Seconds become milliseconds, e.g. 30 becomes 30000; a value of 0 turns auto refresh off
        // in startAutoRefresh.
        int autoRefreshRate = data.getAutoRefreshSec() * 1000;
        int manualRefreshInterval = data.getManualRefreshSec() * 1000;
        String qrCodeHexString = Utils.encodeBusCodeHexString(data.getCardCode());
        showCode(qrCodeHexString, autoRefreshRate, manualRefreshInterval);
    }

    private void showBanner(String imgUrl, String logoUrl, String title, OnClickListener onTitleClick) {
        // An empty URL or title leaves the previous image or text in place, and the title click is
        // wired only when a title is given.
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(getContext()).load(imgUrl).into(cardImg);
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(getContext()).load(logoUrl).into(cardLogo);
        }
        if (!TextUtils.isEmpty(title)) {
            cardTitle.setText(title);
            if (onTitleClick != null) {
                cardTitle.setOnClickListener(onTitleClick);
            }
        }
    }

    private void showCode(String code, int autoRefreshRateMillis, int manualRefreshIntervalMillis) {
        log("刷新乘车码");
        // Removing pending runnables first keeps a repeat call from stacking duplicate timers.
        stopRunnable();
        hideIndicator();
        qrCodeImage.setAutoRefreshTimeMillis(autoRefreshRateMillis);
        qrCodeImage.setManualRefreshTimeMillis(manualRefreshIntervalMillis);
        // QrCodeImage skips redrawing when the string is unchanged.
        qrCodeImage.show(code);
        qrCodeRefreshTV.setText("手动刷新");
        qrCodeCardContainer.setVisibility(VISIBLE);
        startAutoRefresh();
        startUpdateQrCodeText();
    }


    private void hideCode() {
        qrCodeCardContainer.setVisibility(GONE);
    }

    /**
     * Fires once, the manual interval after showCode, to swap the label from the manual-refresh
     * prompt to an auto-refresh label.
     */
    protected void startUpdateQrCodeText() {
        postDelayed(refreshTextRun, qrCodeImage.getManualRefreshTimeMillis());
    }

    protected void stopUpdateQrCodeText() {
        removeCallbacks(refreshTextRun);
    }

    /**
     * 启动自动刷新
     */
    protected void startAutoRefresh() {
        long delay = qrCodeImage.getAutoRefreshTimeMillis();
        // Posts a single run. The next one is posted only when showCode runs again, so with a 0
        // interval or no callback nothing repeats.
        if (delay > 0 && callBack != null) {
            log(delay / 1000 + "s 后自动刷新");
            postDelayed(autoRefreshRun, delay);
        }
    }

    protected void stopAutoRefresh() {
        removeCallbacks(autoRefreshRun);
    }

    private Runnable autoRefreshRun = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                log("自动刷新乘车码");
                callBack.onRefresh();
            }
        }
    };

    private Runnable refreshTextRun = new Runnable() {
        @Override
        public void run() {
            log("现在可以手动刷新乘车码了");
            // Integer division of the auto interval, e.g. 30000 ms gives a label starting with
            // 30s, and any interval under 1000 ms shows 0s.
            int autoInterval = qrCodeImage.getAutoRefreshTimeMillis() / 1000;
            qrCodeRefreshTV.setText(autoInterval + "s 自动刷新");
        }
    };

    public void showIndicator(String message, String actionText, OnClickListener onAction) {
        // Stops both timers and hides the code, so no refresh fires behind the indicator.
        stopRunnable();
        hideCode();
        indicatorMessageTV.setText(message);
        indicatorActionBtn.setText(actionText);
        indicatorActionBtn.setOnClickListener(onAction);
        indicatorCardContainer.setVisibility(VISIBLE);
    }

    private void hideIndicator() {
        indicatorCardContainer.setVisibility(GONE);
    }
}
