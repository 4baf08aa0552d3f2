/*
 * Sends a POST request for a subclass and, when the reply has result 1, passes it to each
 * registered ServiceCallback whose position matches the request's apiPosition. One static set
 * holds the callbacks for every subclass and is filled through register. Subclasses supply getTag
 * for log tags and call requestServer; the reply moves from the network callback into runServices,
 * which calls each matching service directly or through TaskExecutor.
 */
package com.lanrato.riversdk;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.data.RoleData;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseService {

    /**
     * Static, so all subclasses share one collection; as a HashSet it drops duplicates by equals
     * and has no defined iteration order.
     */
    protected static final Set<ServiceCallback> services = new HashSet<ServiceCallback>();

    /**
     * 注册回调
     */
    public static void register(ServiceCallback callback) {
        // A null callback is never stored, so runServices never meets a null entry.
        if (callback != null) {
            services.add(callback);
        }
    }

    public abstract void init(Context context);

    public abstract String getTag();

    public abstract void onRoleUpdated(Context context, RoleData roleData);

    protected <T> void requestServer(final Context context, final int apiPosition, final T extra,
                                     String url, Bundle params) {
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.dump((Object) url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.dump(params));
        // This changes the caller's Bundle: the flag is added before the request entity is built
        // from it.
        params.putString("isMerge", "1");
        RequestEntity requestEntity = RequestEntity.obtain(params);
        NetRequestUtil.getInstance().doPostRequest(context, url, requestEntity,
                new RequestCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        // optInt returns 0 when "result" is absent, so a missing field counts as
                        // failure and no service runs.
                        if (data.optInt("result") == 1) {
                            runServices(context, apiPosition, data, extra);
                        } else {
                            LogHelper.d(getTag(), "requestServer success, but no valid " +
                                    "services data!! result:" + data);
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.d(getTag(), "requestServer error!! url:" + url);
                    }
                });
    }

    /**
     * Skips services whose position differs or that report themselves inactive for this data;
     * priority is only logged and does not set the order.
     */
    private <T> void runServices(Context context, int apiPosition, JSONObject data, T extra) {
        if (services.size() == 0) {
            return;
        }
        for (ServiceCallback service : services) {
            // For example, a request made with PAYMENT_DONE (3) reaches only services whose
            // getPosition returns 3.
            if (service.getPosition() != apiPosition) {
                continue;
            }
            LogHelper.i(getTag(), "runServices name:" + service.getName()
                    + " position:" + service.getPosition()
                    + " priority:" + service.getPriority()
                    + " runOnMainThread:" + service.runOnMainThread());
            if (!service.isActivated(data)) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
                continue;
            }
            LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");
            if (service.runOnMainThread()) {
                runOnMainThread(context, service, data, extra);
            } else {
                service.run(context, data, extra);
            }
        }
    }

    /**
     * Calls service.run from a Runnable handed to TaskExecutor's post instead of on the current
     * thread; the final arguments are captured for that later call.
     */
    private <T> void runOnMainThread(final Context context, final ServiceCallback service,
                                     final JSONObject data, final T extra) {
        if (service == null) {
            return;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                service.run(context, data, extra);
            }
        });
    }

}
