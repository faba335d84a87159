/*
 * Maps a transit-code result JSON through fastjson onto public fields: the code, refresh
 * intervals, card detail and wallet URL. from returns null on any parse error. The getters read
 * nested objects directly, so each throws NullPointerException when its part of the JSON was
 * absent.
 */
package com.weldelin.android.card.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class CardViewModel {
    public String cardCode;//乘车码
    public CardConfig cardConfig;
    public CardDetail cardDetail;
    public String jumpWalletUrl;

    public String getCardType() {
        return cardDetail.cardType;
    }
    
    public String getCardNo(){
        // Reads the first card model only, so an empty cardModels list throws
        // IndexOutOfBoundsException.
        return cardDetail.cardModels.get(0).cardNo;
    }

    /**
     * fastjson binds these by field name, so renaming them changes which JSON keys they read.
     */
    public static class CardConfig {
        public int QR_AR_SEC;//自动刷新间隔（秒）
        public int QR_MR_SEC;//手动刷新间隔（秒）
    }

    public static class CardDetail {
        public String cardTitle;
        public String cardType;
        public ArrayList<CardModel> cardModels;
        public StyleConfig styleConfig;
        public ExtInfo extInfo;
        
        public static class StyleConfig {
            public String imageUrl;
            public String logoUrl;
        }
        
        public class ExtInfo {
            public String cardDetailUrl;
            public String cardApplyUrl;
            public String cardServiceScopeUrl;
            public String cardHistoryRecordUrl;
        }

        public class CardModel {
            public String cardNo;
        }
    }

    
    public String getCardDetailUrl() {
        return cardDetail.extInfo.cardDetailUrl;
    }

    public static CardViewModel from(String json) {
        try {
            return JSONObject.parseObject(json, CardViewModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLogoUrl() {
        return cardDetail.styleConfig.logoUrl;
    }

    public String getImageUrl() {
        return cardDetail.styleConfig.imageUrl;
    }

    public String getTitle() {
        return cardDetail.cardTitle;
    }

    public String getCardCode() {
        return cardCode;
    }


    /**
     * Both interval getters return 0 when the key was absent, since int fields default to 0.
     */
    public int getAutoRefreshSec() {
        return cardConfig.QR_AR_SEC;
    }
    public int getManualRefreshSec() {
        return cardConfig.QR_MR_SEC;
    }
    
}
