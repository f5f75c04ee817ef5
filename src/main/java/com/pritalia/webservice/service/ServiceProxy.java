/*
 * Builds log and AID payloads and posts them through ProxyApiService off the calling thread. Most
 * public methods are overloads that fill in defaults and end in the five-argument sendLogs, which
 * adds the device id and the current time and sends a Log. The orchestrator, Gigya and
 * technical-error helpers first turn a response or a call name into a code string and a content
 * string. Where email or customer id is missing, they read it from the user held statically by
 * ContainerActivity. The subscribers ignore results and errors.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.gigya.socialize.GSResponse;
import com.google.android.gms.iid.InstanceID;
import com.pritalia.R;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.WebServiceError;
import com.pritalia.helper.Logger;
import com.pritalia.injection.ApplicationContext;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.ProxyApiService;
import com.pritalia.webservice.data.Aid;
import com.pritalia.webservice.data.Log;

import java.util.Date;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceProxy {

    private Logger LOGGER = Logger.getLogger(ServiceProxy.class);

    private final Context mContext;

    private final ProxyApiService mProxyApiService;

    @Inject
    ServiceProxy(@ApplicationContext Context context, final ProxyApiService proxyApiService) {
        this.mContext = context;
        this.mProxyApiService = proxyApiService;
    }

    /**
     * Sends the AID and in-center flag only when a context exists, because the request needs the
     * app_scheme string from resources; nothing is returned to the caller.
     */
    public void sendAID(final String AID, final boolean mInCenter) {
        if (mContext != null) {
            mProxyApiService.sendAID(
                    mContext.getString(R.string.app_scheme),
                    1,
                    new Aid(AID, mInCenter))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(
                                Throwable e) {
                        }

                        @Override
                        public void onNext(
                                ResponseBody responseBody) {
                        }
                    });
        }
    }

    /**
     * Core sender that every other logging overload reaches. If the context or the InstanceID is
     * missing, the log is skipped without notice. The timestamp is Date.getTime(), milliseconds
     * since the epoch, taken when this method runs.
     */
    public void sendLogs(final String code, final String content, final String customerId, final String email, boolean mManaged) {
        if (mContext != null && InstanceID.getInstance(mContext) != null) {
            Date d = new Date();

            String deviceId = InstanceID.getInstance(mContext).getId();

            // Each call subscribes on a fresh thread and observes on the main thread; the
            // subscriber drops the body, completion and any error.
            mProxyApiService.sendLogs(
                    mContext.getString(R.string.app_scheme),
                    1,
                    new Log(code, content, deviceId, d.getTime(), customerId, email, mManaged))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(
                                Throwable e) {
                        }

                        @Override
                        public void onNext(
                                ResponseBody responseBody) {
                        }
                    });
        }
    }

    /**
     * Overloads without a managed flag set it to true, and int codes go through String.valueOf, so
     * 404 becomes "404".
     */
    public void sendLogs(final String code, final String content, final String customerId, final String email) {
        sendLogs(code, content, customerId, email, true);
    }

    public void sendLogs(final int code, final String content, final String customerId, final String email) {
        sendLogs(String.valueOf(code), content, customerId, email, true);
    }

    public void sendLogs(final int code, final String content, final String email) {
        sendLogs(String.valueOf(code), content, null, email, true);
    }

    /**
     * Goes through the four-argument String overload, which sets customer id to null and managed
     * to true.
     */
    public void sendLogs(final String code, final String content, final String email) {
        sendLogs(code, content, null, email);
    }

    public void sendLogs(final int code, final String content) {
        sendLogs(String.valueOf(code), content, null, null, true);
    }

    public void sendLogs(final String code, final String content) {
        sendLogs(code, content, null, null, true);
    }

    /**
     * The code is the response status, prefixed with the web service name when that name is
     * non-empty: status 401 with name "login" gives "login:401". Email falls back to the connected
     * user's email only when the argument is empty per StringUtils. Customer id comes only from
     * the connected user, or is null.
     */
    public void sendOrchestratorLogs(OrchestratorResponse response, final String email, final String webserviceName, boolean isManaged) {
        String code = String.valueOf(response.getStatus());
        if (StringUtils.isNotEmpty(webserviceName)) code = webserviceName + ":" + code;

        String mEmail = email;
        if (StringUtils.isEmpty(mEmail) && ContainerActivity.isUserConnected())
            mEmail = ContainerActivity.getUser().getEmail();

        String customerId = null;
        if (ContainerActivity.isUserConnected())
            customerId = ContainerActivity.getUser().getCustomerId();

        // Content is the error message, then " | details = ..." and " | info = ...", each appended
        // only when that part is non-null.
        String content = response.getErrorMessage();

        if (response.getErrorDetails() != null)
            content += " | details = " + response.getErrorDetails().toString();
        if (response.getInfo() != null)
            content += " | info = " + response.getInfo().toString();

        sendLogs(code, content, customerId, mEmail, isManaged);
    }

    /**
     * The shorter overloads pass null for a missing email or service name and true for managed.
     */
    public void sendOrchestratorLogs(OrchestratorResponse response, final String email, final String webserviceName) {
        sendOrchestratorLogs(response, email, webserviceName, true);
    }

    public void sendOrchestratorLogs(OrchestratorResponse response, final String email) {
        sendOrchestratorLogs(response, email, null, true);
    }

    public void sendOrchestratorLogs(OrchestratorResponse response) {
        sendOrchestratorLogs(response, null, null, true);
    }

    /**
     * Code is the Gigya error code and content is the message plus any details; unlike the
     * orchestrator path, customer id is sent as null.
     */
    private void sendGigyaLogs(GSResponse response, final String email) {
        final String code = String.valueOf(response.getErrorCode());
        String content = response.getErrorMessage();
        if (response.getErrorDetails() != null)
            content += " | details = " + response.getErrorDetails();

        String mEmail = email;
        if (StringUtils.isEmpty(mEmail) && ContainerActivity.isUserConnected())
            mEmail = ContainerActivity.getUser().getEmail();

        sendLogs(code, content, null, mEmail, true);
    }

    public void sendGigyaLogs(GSResponse response) {
        sendGigyaLogs(response, null);
    }

    /**
     * The code is fixed at "500", or "name:500" when webserviceName is non-empty, while wsName
     * appears only in the content text. Unlike the other helpers, this one sends managed as false.
     */
    public void sendTechnicalErrorLogs(final String wsName, final String email, final String webserviceName) {
        String code = "500";
        if (StringUtils.isNotEmpty(webserviceName)) code = webserviceName + ":" + code;

        final String content = "Technical server error for method call: " + wsName;

        String customerId = null;
        if (ContainerActivity.isUserConnected())
            customerId = ContainerActivity.getUser().getCustomerId();

        String mEmail = email;
        if (StringUtils.isEmpty(mEmail) && ContainerActivity.isUserConnected())
            mEmail = ContainerActivity.getUser().getEmail();

        sendLogs(code, content, customerId, mEmail, false);
    }

    public void sendTechnicalErrorLogs(final String wsName, final String email) {
        sendTechnicalErrorLogs(wsName, email, null);
    }

    public void sendTechnicalErrorLogs(final String wsName) {
        sendTechnicalErrorLogs(wsName, null, null);
    }

    /**
     * Status becomes the code, and message, info and error are joined with " | " as content. It
     * ends in the three-argument overload, so customer id is null and managed is true.
     */
    @Deprecated
    public void sendLogs(final WebServiceError error, final String email) {
        final String code = String.valueOf(error.getStatus());

        String content = error.getMessage();
        if (error.getInfo() != null)
            content += " | " + error.getInfo().toString();
        if (error.getError() != null)
            content += " | " + error.getError().toString();

        sendLogs(code, content, email);
    }

}
