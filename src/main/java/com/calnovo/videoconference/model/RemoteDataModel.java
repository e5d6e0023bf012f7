/*
 * Looks up an account's display name from the account's own server using blocking HTTP calls over
 * one shared OkHttp client. getAccountName first logs in through getSession, which posts the
 * username and password as JSON to the sessions endpoint on port 8081 and parses the reply into a
 * Session. The session's token then goes into the X-XTRA-AUTH-ID header of a GET to the users
 * endpoint, and the reply is parsed into CompanyContacts. Both requests run on the calling thread,
 * so callers must stay off the Android main thread, where network I/O is refused. A failed login,
 * a non-success status, a missing body or an IOException ends as null.
 */
package com.calnovo.videoconference.model;

import android.util.Log;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.bean.param.SessionParam;
import com.calnovo.videoconference.bean.result.CompanyContacts;
import com.calnovo.videoconference.bean.result.Session;
import com.calnovo.videoconference.common.utils.CommonUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteDataModel implements Model.IRemoteData {
    /**
     * Volatile for the same double-checked locking used in getInstance.
     */
    private static volatile RemoteDataModel mInstance;
    /**
     * A single static client is shared by every request. It uses 10-second read and write timeouts
     * and leaves the connect timeout at the OkHttp default.
     */
    private static OkHttpClient mClient;

    private RemoteDataModel() {
    }

    public static RemoteDataModel getInstance() {
        // The client is created on the first getInstance call, before the instance itself, so
        // getAccountName can count on it being set.
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .build();
        }
        if (mInstance == null) {
            synchronized (RemoteDataModel.class) {
                if (mInstance == null) {
                    mInstance = new RemoteDataModel();
                }
            }
        }
        return mInstance;
    }

    @Override
    public String getAccountName(Account account) {
        // A new session is requested on each lookup, so every call makes two requests, and it
        // stops early when the login fails.
        Session session = getSession(account);
        if (session == null) {
            return null;
        }
        Request request = new Request.Builder()
                .url("http://" + account.getDomain() + ":8081/api/users")
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("X-XTRA-AUTH-ID", session.getToken())
                .build();

        // Try-with-resources closes the response, so its connection is released even on an early
        // return.
        try (Response response = mClient.newCall(request).execute()) {
            Log.d("qzw", "[RemoteDataModel] getAccountName response " + response.code());
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // string() reads the whole body, and it can be read only once.
                    String body = response.body().string();
                    final CompanyContacts companyContacts = CommonUtils.getGson().fromJson(body, CompanyContacts.class);
                    // An empty data list yields "" rather than null, so callers can tell "no
                    // users" apart from a failure.
                    if (companyContacts.getData().isEmpty()) {
                        return "";
                    }
                    // Only the first listed user is used, and surrounding whitespace is trimmed
                    // from its name.
                    return companyContacts.getData().get(0).getName().trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("qzw", "[RemoteDataModel]getAccountName", e);
        }
        // Reached on a non-success status, a missing body, or a caught IOException.
        return null;
    }

    private Session getSession(Account account) {
        Log.d("qzw", "getSession " + "http://" + account.getDomain() + ":8081/api/sessions");

        // The login request body is the Gson serialization of a SessionParam built from the
        // account's username and password.
        SessionParam sessionParam = new SessionParam();
        sessionParam.setLogin(account.getUsername());
        sessionParam.setPassword(account.getPassword());
        String jsonParam = CommonUtils.getGson().toJson(sessionParam);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonParam);
        final Request request = new Request.Builder()
                .url("http://" + account.getDomain() + ":8081/api/sessions")
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        // The response is closed when this block exits, including after the early return of the
        // parsed Session.
        try (Response response = mClient.newCall(request).execute()) {
            Log.d("qzw", "getSession " + response.code());
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String result = response.body().string();
                    Log.d("qzw", "getSession session result received");
                    // The parsed Session supplies the token that getAccountName sends with its
                    // users request.
                    return CommonUtils.getGson().fromJson(result, Session.class);
                }
            }
        } catch (IOException e) {
            Log.e("qzw", "[RemoteDataModel]getSession", e);
        }
        Log.e("qzw", "getSession return null");
        return null;
    }
}
