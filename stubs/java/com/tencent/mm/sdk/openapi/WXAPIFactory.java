// Stand-in for the WeChat SDK: the WeChat app, as a pay service. Pay answers unpaid (ERR_USER_CANCEL)
// unless a test called answerPaidForTest(true). Registered app ids are kept.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class WXAPIFactory {
    private static final Set<String> appIds = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean answerPaid;

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                if (id == null) return false;
                appIds.add(id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
                handler = h;
                return h != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the WeChat SDK, which passes requests to the WeChat app, this stub opens
                // nothing, refuses non-pay requests, and posts a made-up answer to the handler
                // last given to handleIntent.
                if (!(req instanceof PayReq) || handler == null) return false;
                final IWXAPIEventHandler h = handler;
                final PayResp resp = new PayResp();
                resp.errCode = answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
                return true;
            }
        };
    }

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static Set<String> registeredAppIds() {
        return Collections.unmodifiableSet(appIds);
    }
}
