/*
 * Bridges a Java room API to a native room pipeline over JNI. Each instance creates one native
 * pipeline, keeps its handle, and forwards room, media, user and seat calls to static native
 * methods that take that handle. Caller callbacks are wrapped in small nested adapter classes that
 * the native side invokes to report results; these turn integer codes into the library's enums and
 * do nothing when the wrapped callback is null. Room events flow the other way through the
 * instance's @CalledByNative methods, which fan out to registered TUIRoomObserver listeners, while
 * static factories let native code build Java lists, maps and value objects. Once destroy() zeroes
 * the handle, the checkPipeline guards make the guarded calls return early, reporting FAILED to a
 * callback when one is given.
 */
package com.tencent.cloud.tuikit.engine.impl.room;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager;
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveLayoutManager;
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager;
import com.tencent.cloud.tuikit.engine.extension.TUISongListManager;
import com.tencent.cloud.tuikit.engine.extension.internal.TUIConferenceInvitationManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUIConferenceListManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUILiveBattleManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUILiveConnectionManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUILiveLayoutManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUILiveListManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUIRoomDeviceManagerImpl;
import com.tencent.cloud.tuikit.engine.extension.internal.TUISongListManagerImpl;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridge;
import com.tencent.cloud.tuikit.engine.impl.pipelinebridge.TUIPipelineBridgeDefine;
import com.tencent.cloud.tuikit.engine.impl.utils.PathUtils;
import com.tencent.cloud.tuikit.engine.impl.utils.SoLoader;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JNINamespace("tuikit::engine")
public class TUIRoomEngineJni {
    private static final String TAG = "TUIRoomEngineJni";

    static {
        // Runs once, when the class is initialised, so the native libraries are loaded before any
        // native method here can be called; without them the first native call would throw
        // UnsatisfiedLinkError.
        SoLoader.loadAllLibraries();
    }

    /**
     * Registered listeners for room events. A CopyOnWriteArrayList lets addObserver and
     * removeObserver run on any thread while an event is being dispatched. addObserver keeps out
     * nulls and duplicates.
     */
    private List<TUIRoomObserver> mObserverList = new CopyOnWriteArrayList<>();
    /**
     * Native pipeline handle returned by nativeCreatePipeline and passed as the first argument to
     * every pipeline native. A value of 0 means there is no pipeline, which is the state after
     * destroy(); each checkPipeline overload tests for exactly that value.
     */
    private long                  mNativeTUIRoomEngineJni;
    /**
     * The manager fields below start null and are filled lazily by their getters, each wrapping a
     * native pointer fetched from the current handle. After that they are returned from the cache,
     * and destroy() does not reset them.
     */
    private TUIRoomDeviceManager  mDeviceManager;
    private TUILiveConnectionManager    mLiveConnectionManager;
    private TUILiveBattleManager        mLiveBattleManager;
    private TUILiveLayoutManager        mLiveLayoutManager;
    private TUILiveListManagerImpl      mLiveListManager;
    private TUIConferenceInvitationManager mConferenceInvitationManager;
    private TUIConferenceListManager       mConferenceListManager;
    private TUISongListManager             mSongListManager;
    /**
     * Created in the constructor before the native pipeline, because that pipeline is given the
     * bridge's native pointer. destroy() releases it last, after the pipeline it was handed to.
     */
    private TUIPipelineBridge             mPipelineBridge;

    public TUIRoomEngineJni(boolean useSharedRoomEngine) {
        mPipelineBridge = new TUIPipelineBridge(TUIPipelineBridgeDefine.PipelineType.Room, useSharedRoomEngine);
        mNativeTUIRoomEngineJni = nativeCreatePipeline(this, useSharedRoomEngine,
                mPipelineBridge.getNativePipelineBridge());
    }

    /**
     * Tears down native resources at most once, guarded by the non-zero handle. Observer clearing
     * and bridge destruction run on every call, including a second one.
     */
    public void destroy() {
        // The three live managers are fetched through their getters, which create them if they
        // were never requested. Each is destroyed before the native pipeline it was built from.
        // The casts hold because those getters only ever build the matching Impl classes.
        if (mNativeTUIRoomEngineJni != 0) {
            ((TUILiveBattleManagerImpl) getLiveBattleManager()).destroy();
            ((TUILiveConnectionManagerImpl) getLiveConnectionManager()).destroy();
            ((TUILiveLayoutManagerImpl) getLiveLayoutManager()).destroy();
            nativeDestroyPipeline(mNativeTUIRoomEngineJni);
            // Zeroing the handle makes every later checkPipeline fail and keeps
            // nativeDestroyPipeline from running twice on the same handle.
            mNativeTUIRoomEngineJni = 0;
        }
        // An event that native code dispatches after this point iterates an empty list, so it
        // reaches no observer.
        mObserverList.clear();
        mPipelineBridge.destroy();
    }

    /**
     * Generic lookup of a native extension by its numeric id. getSongListManager uses it with the
     * SONG_LIST_MANAGER extension value.
     */
    private static native long nativeGetExtension(long nativePipeline, int extensionId);
    private static native long nativeCreatePipeline(TUIRoomEngineJni callback, boolean useSharedRoomEngine,
                                                    long pipelineBridge);
    private static native void nativeDestroyPipeline(long nativePipeline);
    /**
     * getJObjectAddress and freeJObjectByAddress near the end of the class pass their arguments to
     * these two natives unchanged.
     */
    private static native long nativeGetJObjectAddress(Object object);
    private static native void nativeFreeJObjectByAddress(long address);

    /**
     * The login-related natives take no pipeline handle, so they can run before any instance
     * exists and are not blocked by destroy().
     */
    private static native void nativeLogin(int appId, String userId, String userSig, String initPath, String logPath,
                                           ActionCallback callback);
    private static native void nativeLogout(ActionCallback callback);
    private static native void nativeSetSelfInfo(String name, String avatarURL, ActionCallback callback);
    private static native TUIRoomDefine.LoginUserInfo nativeGetSelfInfo();
    private static native void nativeSetLoginInfo(LoginUserInfo userInfo, ActionCallback callback);

    private static native void nativeCreateRoom(long nativePipeline, RoomInfo roomInfo, ActionCallback callback);
    private static native TRTCCloud nativeGetTRTCCloud(long nativePipeline);
    private static native void nativeDestroyRoom(long nativePipeline, ActionCallback callback);
    /**
     * Room type and options are passed separately. The result comes back through
     * GetRoomInfoCallback, whose onSuccess receives a TUIRoomDefine.RoomInfo of the kind
     * createRoomInfo builds.
     */
    private static native void nativeEnterRoom(long nativePipeline, String roomId, int roomType,
                                               EnterRoomOptions enterRoomOptions, GetRoomInfoCallback callback);
    private static native void nativeExitRoom(long nativePipeline, boolean syncWaiting, ActionCallback callback);
    private static native void nativeFetchRoomInfo(long nativePipeline, GetRoomInfoCallback callback);
    private static native void nativeFetchRoomInfoById(long nativePipeline, String roomId, int roomType,
                                                       GetRoomInfoCallback callback);
    private static native void nativeUpdateRoomNameByAdmin(long nativePipeline, String roomName,
                                                           ActionCallback callback);
    private static native void nativeUpdateRoomSeatModeByAdmin(long nativePipeline, int seatMode,
                                                               ActionCallback callback);
    private static native void nativeUpdateRoomPasswordByAdmin(long nativePipeline, String password,
                                                               ActionCallback callback);
    /**
     * Keys travel as a plain String array. The result returns as a JSON string that
     * GetRoomMetadataCallback.onSuccess turns into a map.
     */
    private static native void nativeGetRoomMetadata(long nativePipeline, String[] keys,
                                                     GetRoomMetadataCallback callback);
    /**
     * Takes the metadata as JSON text, which setRoomMetadataByAdmin builds from the caller's map.
     */
    private static native void nativeSetRoomMetadataByAdmin(long nativePipeline, String jsonStr,
                                                            ActionCallback callback);
    /**
     * Older variant that also carries a stream type; the overload setLocalVideoView(streamType,
     * view) routes here.
     */
    private static native void nativeSetLocalVideoViewDeprecated(long nativePipeline, int streamType,
                                                                 TXCloudVideoView videoView);
    private static native void nativeSetLocalVideoView(long nativePipeline, TXCloudVideoView videoView);
    private static native void nativeSetRemoteVideoView(long nativePipeline, String userID, int streamType,
                                                        TXCloudVideoView videoView);
    private static native void nativeOpenLocalCamera(long nativePipeline, int frontCamera, int type,
                                                     ActionCallback callback);
    private static native void nativeCloseLocalCamera(long nativePipeline);
    private static native void nativeUpdateVideoQuality(long nativePipeline, int videoQuality);
    private static native void nativeUpdateVideoQualityEx(long nativePipeline, int streamType,
                                                          VideoEncoderParams videoEncoderParams);
    private static native void nativeSetVideoResolutionMode(long nativePipeline, int streamType, int resolutionMode);
    private static native void nativeEnableGravitySensor(long nativePipeline, boolean enable);
    private static native void nativeOpenLocalMicrophone(long nativePipeline, int type, ActionCallback callback);
    private static native void nativeCloseLocalMicrophone(long nativePipeline);
    private static native void nativeUpdateAudioQuality(long nativePipeline, int audioQuality);
    private static native void nativeStartScreenSharing(long nativePipeline);
    private static native void nativeStopScreenSharing(long nativePipeline);
    private static native void nativeStartPushLocalVideo(long nativePipeline);
    private static native void nativeStopPushLocalVideo(long nativePipeline);
    private static native void nativeMuteLocalAudio(long nativePipeline);
    private static native void nativeUnmuteLocalAudio(long nativePipeline, ActionCallback callback);
    private static native void nativeStartPlayRemoteVideo(long nativePipeline, String userID, int streamType,
                                                          PlayCallback callback);
    private static native void nativeStopPlayRemoteVideo(long nativePipeline, String userID, int streamType);
    private static native void nativeMuteRemoteAudioStream(long nativePipeline, String userID, boolean mute);
    private static native void nativeEnableSystemAudioSharing(long nativePipeline, boolean enable);
    private static native void nativeSetCustomInfoForUser(long nativePipeline, String userId,
                                                          HashMap<String, byte[]> customInfo, ActionCallback callback);
    /**
     * Results come back through GetUserListJniCallback, carrying a TUIRoomDefine.UserListResult
     * with a nextSequence of the same long type as the argument here.
     */
    private static native void nativeGetUserList(long nativePipeline, long nextSequence,
                                                 GetUserListJniCallback callback);
    private static native void nativeGetUserInfo(long nativePipeline, String userId, GetUserInfoCallback callback);
    private static native void nativeChangeUserNameCard(long nativePipeline, String userId, String nameCard,
                                                        ActionCallback callback);
    private static native void nativeChangeUserRole(long nativePipeline, String userId, int role,
                                                    ActionCallback callback);
    private static native void nativeKickRemoteUserOutOfRoom(long nativePipeline, String userId,
                                                             ActionCallback callback);
    private static native void nativeAddCategoryTagForUsers(long nativePipeline, int tag, String[] userArray,
                                                            ActionCallback callback);
    private static native void nativeRemoveCategoryTagForUsers(long nativePipeline, int tag, String[] userArray,
                                                               ActionCallback callback);
    private static native void nativeGetUserListByTag(long nativePipeline, int tag, long nextSequence,
                                                      GetUserListJniCallback callback);
    private static native void nativeDisableDeviceForAllUserByAdmin(long nativePipeline, boolean isDisable,
                                                                    int  mediaDevice, ActionCallback callback);
    private static native void nativeCloseRemoteDeviceByAdmin(long nativePipeline, String userId,
                                                              int mediaDevice, ActionCallback callback);
    /**
     * Natives returning TUIRoomDefine.Request hand back a request object at once, while
     * RequestCallback reports the later outcome for that request.
     */
    private static native TUIRoomDefine.Request nativeOpenRemoteDeviceByAdmin(long nativePipeline, String userId, int mediaDevice,
                                                                int timeoutSeconds, RequestCallback callback);
    private static native TUIRoomDefine.Request nativeApplyToAdminToOpenLocalDevice(long nativePipeline, int mediaDevice,
                                                                      int timeoutSeconds, RequestCallback callback);
    private static native void nativeGetSeatList(long nativePipeline, GetSeatListJniCallback callback);
    private static native void nativeGetSeatApplicationList(long nativePipeline,
                                                                   RequestListCallback callback);
    private static native void nativeLockSeatByAdmin(long nativePipeline, int seatIndex, SeatLockParams params,
                                                     ActionCallback callback);
    private static native TUIRoomDefine.Request nativeTakeSeat(long nativePipeline, int seatIndex, int timeout, RequestCallback callback);
    private static native void nativeLeaveSeat(long nativePipeline, ActionCallback callback);
    private static native void nativeMoveToSeat(long nativePipeline, int seatIndex, ActionCallback callback);
    /**
     * Unlike the other natives, this one and the next are public static, so code outside this
     * class can call them directly with a pipeline handle.
     */
    public static native TUIRoomDefine.Request nativeTakeUserOnSeatByAdmin(long nativePipeline, int seatIndex, String userId,
                                                              int timeout, RequestCallback callback);
    public static native void nativeKickUserOffSeatByAdmin(long nativePipeline, int seatIndex, String userId,
                                                            ActionCallback callback);
    private static native void nativeCancelRequest(long nativePipeline, String requestId,
                                                   ActionCallback callback);
    private static native void nativeResponseRemoteRequest(long nativePipeline, String requestId, boolean agree,
                                                           ActionCallback callback);
    private static native void nativeDisableSendingMessageByAdmin(long nativePipeline, boolean isDisable,
                                                                  String userId, ActionCallback callback);
    private static native void nativeDisableSendingMessageForAllUser(long nativePipeline,
                                                                     boolean isDisable, ActionCallback callback);
    /**
     * Each manager getter returns a native pointer that the matching Java Impl class wraps in the
     * lazy getters below.
     */
    private static native long nativeGetMediaDeviceManager(long nativePipeline);
    private static native long nativeGetLiveConnectionManager(long nativePipeline);
    private static native long nativeGetLiveBattleManager(long nativePipeline);
    private static native long nativeGetLiveLayoutManager(long nativePipeline);
    private static native long nativeGetLiveListManager(long nativePipeline);
    private static native long nativeGetConferenceInvitationManager(long nativePipeline);
    private static native long nativeGetConferenceListManager(long nativePipeline);
    /**
     * Static and handle-free: the JSON text goes to the native side as is, whether or not an
     * instance exists.
     */
    private static native void nativeCallExperimentalAPI(String jsonStr);

    static class RoomInfo {
        private TUIRoomDefine.RoomInfo mRoomInfo;

        public RoomInfo(TUIRoomDefine.RoomInfo info) {
            mRoomInfo = info;
        }

        @CalledByNative("RoomInfo")
        public String getRoomId() {
            return mRoomInfo.roomId;
        }

        @CalledByNative("RoomInfo")
        public int getRoomType() {
            // The enum crosses as its integer value. createRoomInfo maps such a value back with
            // RoomType.fromInt.
            return mRoomInfo.roomType.getValue();
        }

        @CalledByNative("RoomInfo")
        public String getName() {
            return mRoomInfo.name;
        }

        @CalledByNative("RoomInfo")
        public boolean isCameraDisableForAllUser() {
            return mRoomInfo.isCameraDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMicrophoneDisableForAllUser() {
            return mRoomInfo.isMicrophoneDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isScreenShareDisableForAllUser() {
            return mRoomInfo.isScreenShareDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMessageDisableForAllUser() {
            return mRoomInfo.isMessageDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isSeatEnabled() {
            return mRoomInfo.isSeatEnabled;
        }

        @CalledByNative("RoomInfo")
        public int getSeatMode() {
            // Same int encoding as the room type. createRoomInfo and createSeatMode map it back
            // with SeatMode.fromInt.
            return mRoomInfo.seatMode.getValue();
        }

        @CalledByNative("RoomInfo")
        public int getMaxSeatCount() {
            return mRoomInfo.maxSeatCount;
        }

        @CalledByNative("RoomInfo")
        public String getPassword() { return mRoomInfo.password; }
    }

    static class UserInfo {
        private TUIRoomDefine.UserInfo mUserInfo;

        public UserInfo(TUIRoomDefine.UserInfo info) {
            mUserInfo = info;
        }

        /**
         * Builds a UserInfo field by field, turning the integer role into an enum with
         * Role.fromInt. The roomCustomInfo map is stored by reference, so entries that
         * insertCustomInfo adds to it afterwards show up in the result.
         */
        @CalledByNative("UserInfo")
        public static TUIRoomDefine.UserInfo createUserInfo(String userId, String userName, String nameCard,
                                                            String avatarUrl, int role, boolean hasAudioStream,
                                                            boolean hasVideoStream, boolean hasScreenStream,
                                                            boolean isMessageDisabled,
                                                            HashMap<String, byte[]> roomCustomInfo) {
            TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
            info.userId = userId;
            info.userName = userName;
            info.nameCard = nameCard;
            info.avatarUrl = avatarUrl;
            info.userRole = TUIRoomDefine.Role.fromInt(role);
            info.hasAudioStream = hasAudioStream;
            info.hasVideoStream = hasVideoStream;
            info.hasScreenStream = hasScreenStream;
            info.isMessageDisabled = isMessageDisabled;
            info.roomCustomInfo = roomCustomInfo;
            return info;
        }
    }

    /**
     * Used in both directions. The static factory builds a LoginUserInfo for native results such
     * as nativeGetSelfInfo, and the getters let native code read the object that setLoginInfo
     * wraps.
     */
    static class LoginUserInfo {
        private TUIRoomDefine.LoginUserInfo mUserInfo;

        public LoginUserInfo(TUIRoomDefine.LoginUserInfo info) {
            mUserInfo = info;
        }

        /**
         * Stores the custom-info map by reference, in the same way createUserInfo does.
         */
        @CalledByNative("LoginUserInfo")
        public static TUIRoomDefine.LoginUserInfo createLoginUserInfo(String userId, String userName,
                                                                      String avatarUrl, HashMap<String, byte[]> customInfo) {
            TUIRoomDefine.LoginUserInfo info = new TUIRoomDefine.LoginUserInfo();
            info.userId = userId;
            info.userName = userName;
            info.avatarUrl = avatarUrl;
            info.customInfo = customInfo;
            return info;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserId() {
            return mUserInfo.userId;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserName() {
            return mUserInfo.userName;
        }

        @CalledByNative("LoginUserInfo")
        public String getAvatarUrl() {
            return mUserInfo.avatarUrl;
        }

        @CalledByNative("LoginUserInfo")
        public HashMap getCustomInfo() {
            return mUserInfo.customInfo;
        }
    }

    /**
     * Holds the factory native code uses to return one page of users.
     */
    static class UserListResult {
        private TUIRoomDefine.UserListResult mUserListResult;

        public UserListResult(TUIRoomDefine.UserListResult info) {
            mUserListResult = info;
        }

        /**
         * The list is stored as given. It may be one that createUserInfoList created and
         * insertUserInfo filled, and the long value is of the kind getUserList and
         * getUserListByTag accept.
         */
        @CalledByNative("UserListResult")
        public static TUIRoomDefine.UserListResult createUserListResult(long nextSequence,
                                                          List<TUIRoomDefine.UserInfo> userInfoList) {
            TUIRoomDefine.UserListResult info = new TUIRoomDefine.UserListResult();
            info.nextSequence = nextSequence;
            info.userInfoList = userInfoList;
            return info;
        }
    }

    /**
     * Holds the factory native code uses to build a single TUIRoomDefine.Request, such as those
     * returned by takeSeat or delivered to onRequestReceived.
     */
    static class Request {
        private TUIRoomDefine.Request mRequest;

        public Request(TUIRoomDefine.Request request) {
            mRequest = request;
        }

        /**
         * The action crosses as an int and becomes an enum through RequestAction.fromInt. The
         * other arguments are copied straight into the request's fields.
         */
        @CalledByNative("Request")
        public static TUIRoomDefine.Request createRequest(int requestAction, long timestamp, String requestId,
                                                          String userId, String userName, String nameCard,
                                                          String avatarUrl, String content) {
            TUIRoomDefine.Request request = new TUIRoomDefine.Request();
            request.requestAction = TUIRoomDefine.RequestAction.fromInt(requestAction);
            request.timestamp = timestamp;
            request.requestId = requestId;
            request.userId = userId;
            request.userName = userName;
            request.nameCard = nameCard;
            request.avatarUrl = avatarUrl;
            request.content = content;
            return request;
        }
    }

    /**
     * Exposes the three lock flags of a TUIRoomDefine.SeatLockParams to native code for
     * lockSeatByAdmin. The wrapped params must be non-null when native code reads them.
     */
    static class SeatLockParams {
        private TUIRoomDefine.SeatLockParams mLockParams;

        public SeatLockParams(TUIRoomDefine.SeatLockParams info) {
            mLockParams = info;
        }

        @CalledByNative("SeatLockParams")
        public boolean isSeatLock() {
            return mLockParams.lockSeat;
        }

        @CalledByNative("SeatLockParams")
        public boolean isAudioLock() {
            return mLockParams.lockAudio;
        }

        @CalledByNative("SeatLockParams")
        public boolean isVideoLock() {
            return mLockParams.lockVideo;
        }
    }

    /**
     * Exposes encoder settings to native code for updateVideoQualityEx. videoResolution and
     * resolutionMode must be non-null, because their getters call getValue().
     */
    static class VideoEncoderParams {
        private TUIRoomDefine.RoomVideoEncoderParams mVideoEncoderParams;

        public VideoEncoderParams(TUIRoomDefine.RoomVideoEncoderParams info) {
            mVideoEncoderParams = info;
        }

        @CalledByNative("VideoEncoderParams")
        public int getBitrate() {
            return mVideoEncoderParams.bitrate;
        }

        @CalledByNative("VideoEncoderParams")
        public int getFps() {
            return mVideoEncoderParams.fps;
        }

        @CalledByNative("VideoEncoderParams")
        public int getVideoResolution() {
            return mVideoEncoderParams.videoResolution.getValue();
        }

        @CalledByNative("VideoEncoderParams")
        public int getResMode() {
            return mVideoEncoderParams.resolutionMode.getValue();
        }
    }

    /**
     * Only the password is exposed to native code. The options given to enterRoom must therefore
     * be non-null for getPassword to work.
     */
    static class EnterRoomOptions {
        private TUIRoomDefine.EnterRoomOptions mOptions;

        EnterRoomOptions(TUIRoomDefine.EnterRoomOptions options) {
            mOptions = options;
        }

        @CalledByNative("EnterRoomOptions")
        public String getPassword() {
            return mOptions.password;
        }

    }

    /**
     * Adapter used for all success-or-error operations. It accepts a null callback and then drops
     * both results. Native error codes go through Error.fromInt before they reach the caller.
     */
    static class ActionCallback {
        private TUIRoomDefine.ActionCallback mCallback;
        public ActionCallback(TUIRoomDefine.ActionCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("ActionCallback")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Its onSuccess is package-private yet called from native code. That works because JNI method
     * calls ignore Java access modifiers, and the same holds for the other non-public callback
     * methods below.
     */
    static class GetRoomInfoCallback {
        private TUIRoomDefine.GetRoomInfoCallback mCallback;
        public GetRoomInfoCallback(TUIRoomDefine.GetRoomInfoCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("GetRoomInfoCallback")
        void onSuccess(TUIRoomDefine.RoomInfo roomInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(roomInfo);
            }
        }

        @CalledByNative("GetRoomInfoCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Turns the JSON string from native code into a map before handing it over. A null callback is
     * tolerated here as in the other adapters.
     */
    static class GetRoomMetadataCallback {
        private final TUIRoomDefine.GetRoomMetadataCallback mCallback;
        public GetRoomMetadataCallback(TUIRoomDefine.GetRoomMetadataCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetRoomMetadataCallback")
        void onSuccess(String metadata) {
            // Parsing happens before the null check, so a bad payload is logged even when no
            // callback listens. For example, "{\"theme\":\"dark\"}" yields {theme=dark}, while an
            // empty or null string yields an empty map.
            HashMap<String, String> map = TUIRoomEngineJni.jsonStringToMap(metadata);
            if (mCallback != null) {
                mCallback.onSuccess(map);
            }
        }

        @CalledByNative("GetRoomMetadataCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Wraps the user-list callback for getUserList and getUserListByTag. The page arrives fully
     * built, for example through createUserListResult.
     */
    static class GetUserListJniCallback {
        private TUIRoomDefine.GetUserListCallback mCallback;
        public GetUserListJniCallback(TUIRoomDefine.GetUserListCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("GetUserListJniCallback")
        public void onSuccess(TUIRoomDefine.UserListResult userListResult) {
            if (mCallback != null) {
                mCallback.onSuccess(userListResult);
            }
        }

        @CalledByNative("GetUserListJniCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Wraps the single-user callback for getUserInfo. The UserInfo arrives already built, for
     * example through UserInfo.createUserInfo.
     */
    static class GetUserInfoCallback {
        private TUIRoomDefine.GetUserInfoCallback mCallback;
        public GetUserInfoCallback(TUIRoomDefine.GetUserInfoCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("GetUserInfoCallback")
        public void onSuccess(TUIRoomDefine.UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(userInfo);
            }
        }

        @CalledByNative("GetUserInfoCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Wraps the seat-list callback for getSeatList. The list arrives as a Java list of SeatInfo,
     * the type createSeatInfoList produces.
     */
    static class GetSeatListJniCallback {
        private TUIRoomDefine.GetSeatListCallback mCallback;
        public GetSeatListJniCallback(TUIRoomDefine.GetSeatListCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onSuccess(List<TUIRoomDefine.SeatInfo> seatInfoList) {
            if (mCallback != null) {
                mCallback.onSuccess(seatInfoList);
            }
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Wraps the request-list callback for getSeatApplicationList. The list arrives as a Java list
     * of Request, the type createRequestList produces.
     */
    static class RequestListCallback {
        private TUIRoomDefine.RequestListCallback mCallback;
        public RequestListCallback(TUIRoomDefine.RequestListCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("RequestListCallback")
        public void onSuccess(List<TUIRoomDefine.Request> requestList) {
            if (mCallback != null) {
                mCallback.onSuccess(requestList);
            }
        }

        @CalledByNative("RequestListCallback")
        public void onError(int code, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(code), message);
            }
        }
    }

    /**
     * Reports the end of a request with five outcomes. Every outcome carries the request id and
     * the user id. Only onError converts an integer code, through Error.fromInt.
     */
    static class RequestCallback {
        private TUIRoomDefine.RequestCallback mCallback;
        public RequestCallback(TUIRoomDefine.RequestCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("RequestCallback")
        void onAccepted(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onAccepted(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onRejected(String requestId, String userId, String message) {
            if (mCallback != null) {
                mCallback.onRejected(requestId, userId, message);
            }
        }

        @CalledByNative("RequestCallback")
        void onTimeout(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onTimeout(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onCancelled(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onCancelled(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onError(String requestId, String userId, int error, String message) {
            if (mCallback != null) {
                mCallback.onError(requestId, userId, TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Reports the progress of a remote video playback started by startPlayRemoteVideo. Each report
     * is keyed by the user id, and onPlayError converts the native code through Error.fromInt.
     */
    static class PlayCallback {
        private TUIRoomDefine.PlayCallback mCallback;
        public PlayCallback(TUIRoomDefine.PlayCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("PlayCallback")
        void onPlaying(String userId) {
            if (mCallback != null) {
               mCallback.onPlaying(userId);
            }
        }

        @CalledByNative("PlayCallback")
        void onLoading(String userId) {
            if (mCallback != null) {
                mCallback.onLoading(userId);
            }
        }

        @CalledByNative("PlayCallback")
        void onPlayError(String userId, int errorCode, String errorMsg) {
            if (mCallback != null) {
               mCallback.onPlayError(userId, TUICommonDefine.Error.fromInt(errorCode), errorMsg);
            }
        }
    }


    /**
     * Event methods from here on are called by native code on this instance. Each one iterates a
     * snapshot from copyOnReadListeners and calls the matching TUIRoomObserver method on every
     * listener.
     */
    @CalledByNative
    void onError(int code, String message) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onError(TUICommonDefine.Error.fromInt(code), message);
        }
    }

    /**
     * The reason arrives as an enum object that native code has already built;
     * createKickedOutOfRoomReason is the helper that maps an int to this type.
     */
    @CalledByNative
    void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onKickedOutOfRoom(roomId, reason, message);
        }
    }

    @CalledByNative
    void onKickedOffLine(String message) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onKickedOffLine(message);
        }
    }

    @CalledByNative
    void onUserSigExpired() {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserSigExpired();
        }
    }

    /**
     * Unlike the events that receive ready-made enums, this one receives an int and converts it
     * with RoomDismissedReason.fromInt once per listener.
     */
    @CalledByNative
    void onRoomDismissed(String roomId, int roomDismissedReason) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRoomDismissed(roomId, TUIRoomDefine.RoomDismissedReason.fromInt(roomDismissedReason));
        }
    }

    @CalledByNative
    void onRoomNameChanged(String roomId, String roomName) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRoomNameChanged(roomId, roomName);
        }
    }

    @CalledByNative
    void onRoomMetadataChanged(String key, String value) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRoomMetadataChanged(key, value);
        }
    }

    @CalledByNative
    void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onAllUserMicrophoneDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onAllUserCameraDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onScreenShareForAllUserDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onScreenShareForAllUserDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onSendMessageForAllUserDisableChanged(roomId, isDisable);
        }
    }

    /**
     * The seat mode arrives as an enum object; createSeatMode is the helper that maps an int to
     * it.
     */
    @CalledByNative
    void onRoomSeatModeChanged(String roomId, TUIRoomDefine.SeatMode seatMode) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRoomSeatModeChanged(roomId, seatMode);
        }
    }

    @CalledByNative
    void onRoomUserCountChanged(String roomId, int userCount) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRoomUserCountChanged(roomId, userCount);
        }
    }

    @CalledByNative
    void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRemoteUserEnterRoom(roomId, userInfo);
        }
    }

    @CalledByNative
    void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRemoteUserLeaveRoom(roomId, userInfo);
        }
    }

    /**
     * Decodes a bitmask of changed fields. Only the USER_ROLE and NAME_CARD bits are examined, in
     * that order, so a mask with both set yields [USER_ROLE, NAME_CARD] and a mask with neither
     * yields an empty list. The list is rebuilt inside the loop, so each listener gets its own
     * instance to modify.
     */
    @CalledByNative
    void onUserInfoChanged(TUIRoomDefine.UserInfo userInfo, int modifyFlag) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            List<TUIRoomDefine.UserInfoModifyFlag> infoModifyFlagList = new ArrayList<>();
            if ((modifyFlag & TUIRoomDefine.UserInfoModifyFlag.USER_ROLE.getValue()) != 0) {
                infoModifyFlagList.add(TUIRoomDefine.UserInfoModifyFlag.USER_ROLE);
            }
            if ((modifyFlag & TUIRoomDefine.UserInfoModifyFlag.NAME_CARD.getValue()) != 0) {
                infoModifyFlagList.add(TUIRoomDefine.UserInfoModifyFlag.NAME_CARD);
            }

            listener.onUserInfoChanged(userInfo, infoModifyFlagList);
        }
    }

    /**
     * The stream type and change reason arrive as enums; createVideoStreamType and
     * createChangeReason are the matching int-to-enum helpers.
     */
    @CalledByNative
    void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType type,
                                 boolean hasVideo, TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserVideoStateChanged(userId, type, hasVideo, reason);
        }
    }

    @CalledByNative
    void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserAudioStateChanged(userId, hasAudio, reason);
        }
    }

    /**
     * The map has the shape that createVolumeMap builds: user id to volume.
     */
    @CalledByNative
    void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserVoiceVolumeChanged(volumeMap);
        }
    }

    @CalledByNative
    void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onSendMessageForUserDisableChanged(roomId, userId, isDisable);
        }
    }

    /**
     * The map has the shape that createNetWorkMap builds: key to NetworkInfo.
     */
    @CalledByNative
    void onUserNetworkQualityChanged(Map<String, TUICommonDefine.NetworkInfo> map) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserNetworkQualityChanged(map);
        }
    }

    @CalledByNative
    void onUserScreenCaptureStopped(int reason) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onUserScreenCaptureStopped(reason);
        }
    }

    /**
     * Passes three lists of the kind createSeatInfoList produces: the full seat list and two
     * further lists named for seated and left users.
     */
    @CalledByNative
    void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatInfoList,
                           List<TUIRoomDefine.SeatInfo> seatedList,
                           List<TUIRoomDefine.SeatInfo> leftList) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onSeatListChanged(seatInfoList, seatedList, leftList);
        }
    }

    @CalledByNative
    void onRequestReceived(TUIRoomDefine.Request request) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRequestReceived(request);
        }
    }

    @CalledByNative
    void onRequestCancelled(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRequestCancelled(request, operateUser);
        }
    }

    @CalledByNative
    void onRequestProcessed(TUIRoomDefine.Request request, TUIRoomDefine.UserInfo operateUser) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onRequestProcessed(request, operateUser);
        }
    }

    @CalledByNative
    void onKickedOffSeat(int seatIndex, TUIRoomDefine.UserInfo operateUser) {
        for (TUIRoomObserver listener : copyOnReadListeners()) {
            listener.onKickedOffSeat(seatIndex, operateUser);
        }
    }

    /**
     * Static factory that native code uses to build a RoomInfo from flat values. Room type and
     * seat mode arrive as ints and become enums with fromInt. The owner fields, member count and
     * creation time are filled here but have no getter in the RoomInfo wrapper, so they only
     * travel from native code to Java.
     */
    @CalledByNative
    public static TUIRoomDefine.RoomInfo createRoomInfo(String roomInfoOwnerId, String roomInfoOwnerName,
                                                        String roomInfoOwnerAvatarUrl, long roomInfoCreateTime,
                                                        int roomInfoMemberCount,
                                                        String roomId, int roomType, String name,
                                                        boolean isCameraDisableForAllUser,
                                                        boolean isMicrophoneDisableForAllUser,
                                                        boolean isScreenShareDisableForAllUser,
                                                        boolean isMessageDisableForAllUser, boolean isSeatEnabled,
                                                        int seatMode, int maxSeatCount, String password) {
        TUIRoomDefine.RoomInfo info = new TUIRoomDefine.RoomInfo();
        info.roomId = roomId;
        info.roomType = TUIRoomDefine.RoomType.fromInt(roomType);
        info.name = name;
        info.isCameraDisableForAllUser = isCameraDisableForAllUser;
        info.isMicrophoneDisableForAllUser = isMicrophoneDisableForAllUser;
        info.isScreenShareDisableForAllUser = isScreenShareDisableForAllUser;
        info.isMessageDisableForAllUser = isMessageDisableForAllUser;
        info.isSeatEnabled = isSeatEnabled;
        info.seatMode = TUIRoomDefine.SeatMode.fromInt(seatMode);
        info.maxSeatCount = maxSeatCount;
        info.ownerId = roomInfoOwnerId;
        info.ownerName = roomInfoOwnerName;
        info.ownerAvatarUrl = roomInfoOwnerAvatarUrl;
        info.memberCount = roomInfoMemberCount;
        info.createTime = roomInfoCreateTime;
        info.password = password;
        return info;
    }

    /**
     * These four instance helpers let native code turn raw ints into the enum objects that the
     * event methods above receive.
     */
    @CalledByNative
    TUIRoomDefine.SeatMode createSeatMode(int seatMode) {
        return TUIRoomDefine.SeatMode.fromInt(seatMode);
    }

    @CalledByNative
    TUIRoomDefine.VideoStreamType createVideoStreamType(int videoStreamType) {
        return TUIRoomDefine.VideoStreamType.fromInt(videoStreamType);
    }

    @CalledByNative
    TUIRoomDefine.ChangeReason createChangeReason(int changeReason) {
        return TUIRoomDefine.ChangeReason.fromInt(changeReason);
    }

    @CalledByNative
    TUIRoomDefine.KickedOutOfRoomReason createKickedOutOfRoomReason(int kickedOutOfRoomReason) {
        return TUIRoomDefine.KickedOutOfRoomReason.fromInt(kickedOutOfRoomReason);
    }

    /**
     * Pairs two parallel arrays by index. For example, ["a","b"] with [10,40] gives {a=10, b=40},
     * and a repeated id keeps its last volume. The loop length comes from userIdList, so
     * volumeList must be at least that long.
     */
    @CalledByNative
    public static HashMap createVolumeMap (String[] userIdList, int[] volumeList) {
        HashMap<String, Integer> volumeMap = new HashMap<>();
        for (int index = 0; index < userIdList.length; index ++) {
            volumeMap.put(userIdList[index], volumeList[index]);
        }
        return volumeMap;
    }

    /**
     * Builds a NetworkInfo for each index from six arrays read in lockstep and stores it under
     * keys[index], which is kept separate from the userId stored inside. The quality int becomes
     * an enum with NetworkQuality.fromInt, and all arrays must be at least as long as keys.
     */
    @CalledByNative
    public static HashMap createNetWorkMap(String[] keys, String[] userIds, int[] qualities,
                                           int[] upLosses, int[] downLosses, int[] delays) {
        HashMap<String, TUICommonDefine.NetworkInfo> networkInfoMap = new HashMap<>();

        for (int index = 0; index < keys.length; index ++) {
            TUICommonDefine.NetworkInfo info = new TUICommonDefine.NetworkInfo();
            info.userId = userIds[index];
            info.quality = TUICommonDefine.NetworkQuality.fromInt(qualities[index]);
            info.upLoss = upLosses[index];
            info.downLoss = downLosses[index];
            info.delay = delays[index];
            networkInfoMap.put(keys[index], info);
        }
        return networkInfoMap;
    }

    /**
     * Builds one SeatInfo for each position of indexs, keeping array order in the result. The
     * other seven arrays must be at least as long as indexs.
     */
    @CalledByNative
    public static ArrayList createSeatInfoList(int[] indexs, String[] userIds, String[] userNames,
                                               String[] nameCards, String[] avatarUrls, boolean[] isLockeds,
                                               boolean[] isVideoLockeds, boolean[] isAudioLockeds) {
        ArrayList<TUIRoomDefine.SeatInfo> seatInfoList = new ArrayList<>();
        for (int index = 0; index < indexs.length; index ++) {
            TUIRoomDefine.SeatInfo info = new TUIRoomDefine.SeatInfo();
            info.index = indexs[index];
            info.userId = userIds[index];
            info.userName = userNames[index];
            info.nameCard = nameCards[index];
            info.avatarUrl = avatarUrls[index];
            info.isLocked = isLockeds[index];
            info.isVideoLocked = isVideoLockeds[index];
            info.isAudioLocked = isAudioLockeds[index];
            seatInfoList.add(info);
        }
        return seatInfoList;
    }

    /**
     * Builds one Request for each position of actions, in array order. Each action int becomes an
     * enum through RequestAction.fromInt, and the other arrays must be at least as long as
     * actions.
     */
    @CalledByNative
    public static ArrayList createRequestList(int[] actions, int[] timestamps, String[] requestIds,
                                              String[] userIds, String[] userNames, String[] avatarUrls,
                                              String[] contents) {
        ArrayList<TUIRoomDefine.Request> requestList = new ArrayList<>();
        for (int index = 0; index < actions.length; index ++) {
            TUIRoomDefine.Request requestInfo = new TUIRoomDefine.Request();
            requestInfo.requestAction = TUIRoomDefine.RequestAction.fromInt(actions[index]);
            requestInfo.timestamp = timestamps[index];
            requestInfo.requestId = requestIds[index];
            requestInfo.userId = userIds[index];
            requestInfo.userName = userNames[index];
            requestInfo.avatarUrl = avatarUrls[index];
            requestInfo.content = contents[index];
            requestList.add(requestInfo);
        }
        return requestList;
    }

    /**
     * With createUserInfoList, lets native code fill a Java list one UserInfo at a time, for
     * example before createUserListResult.
     */
    @CalledByNative
    public static void insertUserInfo(ArrayList<TUIRoomDefine.UserInfo> userInfoList,
                                      TUIRoomDefine.UserInfo userInfo) {
        userInfoList.add(userInfo);
    }

    @CalledByNative
    public static ArrayList<TUIRoomDefine.UserInfo> createUserInfoList() {
        return new ArrayList<>();
    }

    /**
     * With insertCustomInfo, lets native code build a String-to-byte[] map entry by entry.
     * Inserting an existing key replaces its value.
     */
    @CalledByNative
    public static HashMap createCustomInfo() {
        return new HashMap<String, byte[]>();
    }

    @CalledByNative
    public static void insertCustomInfo(HashMap<String, byte[]> customInfo, String key, byte[] value) {
        customInfo.put(key, value);
    }

    /**
     * Copies the keys into an array sized to the map, in keySet iteration order, which a HashMap
     * does not fix. Each key can then be looked up with getMapValue.
     */
    @CalledByNative
    public static String[] getMapKeys(Map<String, byte[]> customInfo) {
        String[] keys = new String[customInfo.size()];
        int index = 0;
        for (String key : customInfo.keySet()) {
            keys[index++] = key;
        }
        return keys;
    }

    /**
     * Returns null for a key the map does not contain.
     */
    @CalledByNative
    public static byte[] getMapValue(HashMap<String, byte[]> customInfo, String key) {
        return customInfo.get(key);
    }

    public static long getJObjectAddress(Object jObject) {
        return nativeGetJObjectAddress(jObject);
    }

    public static void callExperimentalAPI(String jsonStr) {
        nativeCallExperimentalAPI(jsonStr);
    }

    public static void freeJObjectByAddress(long address) {
        nativeFreeJObjectByAddress(address);
    }

    /**
     * Resolves the SDK's init and log directories from the Context before the native login. Static
     * and handle-free, so it does not depend on any pipeline instance.
     */
    public static void login(Context context, int sdkAppId, String userId, String userSig,
                             TUIRoomDefine.ActionCallback callback) {
        String initPath = PathUtils.getSDKInitPath(context);
        String logPath = PathUtils.getSDKLogPath(context);
        nativeLogin(sdkAppId, userId, userSig, initPath, logPath, new ActionCallback(callback));
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        nativeLogout(new ActionCallback(callback));
    }

    public static void setSelfInfo(String userName, String avatarURL, TUIRoomDefine.ActionCallback callback) {
        nativeSetSelfInfo(userName, avatarURL, new ActionCallback(callback));
    }

    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return nativeGetSelfInfo();
    }

    public static void setLoginInfo(TUIRoomDefine.LoginUserInfo userInfo, TUIRoomDefine.ActionCallback callback) {
        nativeSetLoginInfo(new LoginUserInfo(userInfo), new ActionCallback(callback));
    }

    /**
     * Ignores null and any observer already registered, as judged by contains (equals). Adding the
     * same listener twice therefore still delivers each event to it once.
     */
    public void addObserver(TUIRoomObserver observer) {
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    /**
     * Unknown and null observers are ignored, so removing one twice is harmless.
     */
    public void removeObserver(TUIRoomObserver observer) {
        if (observer == null || !mObserverList.contains(observer)) {
            return;
        }
        mObserverList.remove(observer);
    }

    /**
     * Pattern shared by the room calls below: checkPipeline reports "roomEngine is destroyed" and
     * returns early once the handle is 0; otherwise the caller's objects are wrapped and sent to
     * the native method with the handle.
     */
    public void createRoom(TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeCreateRoom(mNativeTUIRoomEngineJni, new RoomInfo(roomInfo), new ActionCallback(callback));
    }

    /**
     * Returns null after destroy(), because there is no callback through which to report the
     * failure.
     */
    public TRTCCloud getTRTCCloud() {
        if (!checkPipeline()) {
            return null;
        }
        return nativeGetTRTCCloud(mNativeTUIRoomEngineJni);
    }

    public void destroyRoom(TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeDestroyRoom(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    /**
     * roomType.getValue() runs here in Java, so a null room type throws before the native call.
     * The options are wrapped rather than copied.
     */
    public void enterRoom(String roomId, TUIRoomDefine.RoomType roomType,
                          TUIRoomDefine.EnterRoomOptions options, TUIRoomDefine.GetRoomInfoCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeEnterRoom(mNativeTUIRoomEngineJni, roomId, roomType.getValue(), new EnterRoomOptions(options), new GetRoomInfoCallback(callback));
    }

    public void exitRoom(boolean syncWaiting, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeExitRoom(mNativeTUIRoomEngineJni, syncWaiting, new ActionCallback(callback));
    }

    public void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeFetchRoomInfo(mNativeTUIRoomEngineJni, new GetRoomInfoCallback(callback));
    }

    /**
     * Same as the no-argument fetchRoomInfo but for a room named by id and type. roomType must be
     * non-null for the same reason as in enterRoom.
     */
    public void fetchRoomInfo(String roomId, TUIRoomDefine.RoomType roomType, TUIRoomDefine.GetRoomInfoCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeFetchRoomInfoById(mNativeTUIRoomEngineJni, roomId, roomType.getValue(), new GetRoomInfoCallback(callback));
    }

    public void updateRoomNameByAdmin(String name, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeUpdateRoomNameByAdmin(mNativeTUIRoomEngineJni, name, new ActionCallback(callback));
    }

    /**
     * seatMode must be non-null, because getValue() is called on it before the native call.
     */
    public void updateRoomSeatModeByAdmin(TUIRoomDefine.SeatMode seatMode, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeUpdateRoomSeatModeByAdmin(mNativeTUIRoomEngineJni, seatMode.getValue(), new ActionCallback(callback));
    }

    public void updateRoomPasswordByAdmin(String password, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeUpdateRoomPasswordByAdmin(mNativeTUIRoomEngineJni, password, new ActionCallback(callback));
    }

    /**
     * A null key list is sent as an empty array rather than rejected. toArray(new String[0]) sizes
     * the array to the list.
     */
    public void getRoomMetadata(List<String> keys, TUIRoomDefine.GetRoomMetadataCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        if (keys == null) {
            keys = new ArrayList<>();
        }
        nativeGetRoomMetadata(mNativeTUIRoomEngineJni, keys.toArray(new String[0]),  new GetRoomMetadataCallback(callback));
    }

    public void setRoomMetadataByAdmin(HashMap<String, String> data, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        // new JSONObject(map) throws NullPointerException when the map holds a null key, which is
        // what this catch turns into a FAILED error. A null callback is allowed, as in
        // checkPipeline.
        try {
            // JSONObject turns the map into JSON text. For example {"topic":"music"} is sent as
            // the string {"topic":"music"}.
            nativeSetRoomMetadataByAdmin(mNativeTUIRoomEngineJni, new JSONObject(data).toString(), new ActionCallback(callback));
        } catch(NullPointerException exception) {
            // The log line carries no detail. The caller hears of the failure only through the
            // FAILED error below.
            LiteavLog.e(TAG, "setRoomMetadataByAdmin error:");
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "the requested key cannot be empty");
            }
        }
    }


    /**
     * Overload that also takes a stream type. streamType must be non-null, because getValue() is
     * called on it.
     */
    public void setLocalVideoView(TUIRoomDefine.VideoStreamType streamType, TXCloudVideoView videoView) {
        if (!checkPipeline()) {
            return;
        }
        nativeSetLocalVideoViewDeprecated(mNativeTUIRoomEngineJni, streamType.getValue(), videoView);
    }

    public void setLocalVideoView(TXCloudVideoView videoView) {
        if (!checkPipeline()) {
            return;
        }
        nativeSetLocalVideoView(mNativeTUIRoomEngineJni, videoView);
    }

    /**
     * frontCamera is passed through as an int without checking, while the quality enum is
     * converted with getValue().
     */
    public void openLocalCamera(int frontCamera, TUIRoomDefine.VideoQuality quality,
                                TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeOpenLocalCamera(mNativeTUIRoomEngineJni, frontCamera, quality.getValue(), new ActionCallback(callback));
    }

    /**
     * Guarded calls that take no callback simply do nothing once the pipeline is gone.
     */
    public void closeLocalCamera() {
        if (!checkPipeline()) {
            return;
        }
        nativeCloseLocalCamera(mNativeTUIRoomEngineJni);
    }

    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        if (!checkPipeline()) {
            return;
        }
        nativeUpdateVideoQuality(mNativeTUIRoomEngineJni, quality.getValue());
    }

    /**
     * The params are wrapped in VideoEncoderParams, whose getters native code reads. Both enum
     * fields inside must be non-null.
     */
    public void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.RoomVideoEncoderParams params) {
        if (!checkPipeline()) {
            return;
        }
        nativeUpdateVideoQualityEx(mNativeTUIRoomEngineJni, streamType.getValue(), new VideoEncoderParams(params));
    }

    public void setVideoResolutionMode(TUIRoomDefine.VideoStreamType streamType,
                                       TUIRoomDefine.ResolutionMode mode) {
        if (!checkPipeline()) {
            return;
        }
        nativeSetVideoResolutionMode(mNativeTUIRoomEngineJni, streamType.getValue(), mode.getValue());
    }

    public void enableGravitySensor(boolean enable) {
        if (!checkPipeline()) {
            return;
        }
        nativeEnableGravitySensor(mNativeTUIRoomEngineJni, enable);
    }

    public void openLocalMicrophone(TUIRoomDefine.AudioQuality audioQuality,
                                    TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeOpenLocalMicrophone(mNativeTUIRoomEngineJni, audioQuality.getValue(), new ActionCallback(callback));
    }

    public void closeLocalMicrophone() {
        if (!checkPipeline()) {
            return;
        }
        nativeCloseLocalMicrophone(mNativeTUIRoomEngineJni);
    }

    public void updateAudioQuality(TUIRoomDefine.AudioQuality audioQuality) {
        if (!checkPipeline()) {
            return;
        }
        nativeUpdateAudioQuality(mNativeTUIRoomEngineJni, audioQuality.getValue());
    }

    public void startScreenSharing() {
        if (!checkPipeline()) {
            return;
        }
        nativeStartScreenSharing(mNativeTUIRoomEngineJni);
    }

    public void stopScreenSharing() {
        if (!checkPipeline()) {
            return;
        }
        nativeStopScreenSharing(mNativeTUIRoomEngineJni);
    }

    public void startPushLocalVideo() {
        if (!checkPipeline()) {
            return;
        }
        nativeStartPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void stopPushLocalVideo() {
        if (!checkPipeline()) {
            return;
        }
        nativeStopPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void muteLocalAudio() {
        if (!checkPipeline()) {
            return;
        }
        nativeMuteLocalAudio(mNativeTUIRoomEngineJni);
    }

    /**
     * Unlike muteLocalAudio, unmuting reports its result, so it takes a callback and uses the
     * callback-aware guard.
     */
    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeUnmuteLocalAudio(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void enableSystemAudioSharing(boolean enable) {
        if (!checkPipeline()) {
            return;
        }
        nativeEnableSystemAudioSharing(mNativeTUIRoomEngineJni, enable);
    }

    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType,
                                   TXCloudVideoView videoView) {
        if (!checkPipeline()) {
            return;
        }
        nativeSetRemoteVideoView(mNativeTUIRoomEngineJni, userId, streamType.getValue(), videoView);
    }

    /**
     * Uses the guard that takes the user id, so a failure after destroy() is reported through
     * onPlayError for the same user.
     */
    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback) {
        if (!checkPipeline(userId, callback)) {
            return;
        }
        nativeStartPlayRemoteVideo(mNativeTUIRoomEngineJni, userId, streamType.getValue(), new PlayCallback(callback));
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        if (!checkPipeline()) {
            return;
        }
        nativeStopPlayRemoteVideo(mNativeTUIRoomEngineJni, userId, streamType.getValue());
    }

    public void muteRemoteAudioStream(String userId, boolean mute) {
        if (!checkPipeline()) {
            return;
        }
        nativeMuteRemoteAudioStream(mNativeTUIRoomEngineJni, userId, mute);
    }

    /**
     * The customInfo map is handed to native code as is, without conversion to arrays.
     */
    public void setCustomInfoForUser(String userId, HashMap<String, byte[]> customInfo,
                                    TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeSetCustomInfoForUser(mNativeTUIRoomEngineJni, userId, customInfo, new ActionCallback(callback));
    }

    /**
     * Page through users by passing back the nextSequence from the previous UserListResult.
     */
    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeGetUserList(mNativeTUIRoomEngineJni, nextSequence, new GetUserListJniCallback(callback));
    }

    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeGetUserInfo(mNativeTUIRoomEngineJni, userId, new GetUserInfoCallback(callback));
    }

    public void changeUserRole(String userId, TUIRoomDefine.Role role,
                               TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeChangeUserRole(mNativeTUIRoomEngineJni, userId, role.getValue(), new ActionCallback(callback));
    }

    public void changeUserNameCard(String userId, String nameCard, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeChangeUserNameCard(mNativeTUIRoomEngineJni, userId, nameCard, new ActionCallback(callback));
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeKickRemoteUserOutOfRoom(mNativeTUIRoomEngineJni, userId, new ActionCallback(callback));
    }

    /**
     * userList must be non-null; it is copied into an array of the same size before the native
     * call.
     */
    public void addCategoryTagForUsers(int tag, List<String> userList,
                                            TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        String[] userArray = userList.toArray(new String[userList.size()]);
        nativeAddCategoryTagForUsers(mNativeTUIRoomEngineJni, tag, userArray, new ActionCallback(callback));
    }

    /**
     * Mirrors addCategoryTagForUsers with the same array conversion and the same non-null
     * precondition on userList.
     */
    public void removeCategoryTagForUsers(int tag, List<String> userList,
                                               TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        String[] userArray = userList.toArray(new String[userList.size()]);
        nativeRemoveCategoryTagForUsers(mNativeTUIRoomEngineJni, tag, userArray, new ActionCallback(callback));
    }

    public void getUserListByTag(int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeGetUserListByTag(mNativeTUIRoomEngineJni, tag, nextSequence, new GetUserListJniCallback(callback));
    }

    public void disableDeviceForAllUserByAdmin(boolean isDisable, TUIRoomDefine.MediaDevice mediaDevice,
                                                TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeDisableDeviceForAllUserByAdmin(mNativeTUIRoomEngineJni, isDisable, mediaDevice.getValue(), new ActionCallback(callback));
    }

    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice mediaDevice,
                                         TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeCloseRemoteDeviceByAdmin(mNativeTUIRoomEngineJni, userId, mediaDevice.getValue(), new ActionCallback(callback));
    }

    /**
     * After destroy() this returns a freshly constructed Request with default fields, after
     * onError has run with empty request and user ids. Callers cannot use its id to cancel
     * anything.
     */
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice mediaDevice, int timeoutSeconds,
                                                         TUIRoomDefine.RequestCallback callback) {
        if (!checkPipeline(callback)) {
            return new TUIRoomDefine.Request();
        }
        return nativeOpenRemoteDeviceByAdmin(mNativeTUIRoomEngineJni, userId, mediaDevice.getValue(), timeoutSeconds, new RequestCallback(callback));
    }

    /**
     * Same early-return shape as openRemoteDeviceByAdmin: an empty Request plus an error callback
     * when the pipeline is gone.
     */
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice mediaDevice, int timeoutSeconds,
                                                               TUIRoomDefine.RequestCallback callback) {
        if (!checkPipeline(callback)) {
            return new TUIRoomDefine.Request();
        }
        return nativeApplyToAdminToOpenLocalDevice(mNativeTUIRoomEngineJni, mediaDevice.getValue(), timeoutSeconds, new RequestCallback(callback));
    }

    public void getSeatList(TUIRoomDefine.GetSeatListCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeGetSeatList(mNativeTUIRoomEngineJni, new GetSeatListJniCallback(callback));
    }

    public void getSeatApplicationList(TUIRoomDefine.RequestListCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeGetSeatApplicationList(mNativeTUIRoomEngineJni, new RequestListCallback(callback));
    }

    /**
     * Returns the native Request for the seat application; its id is what cancelRequest expects.
     * After destroy() an empty Request is returned instead.
     */
    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeout, TUIRoomDefine.RequestCallback callback) {
        if (!checkPipeline(callback)) {
            return new TUIRoomDefine.Request();
        }
        return nativeTakeSeat(mNativeTUIRoomEngineJni, seatIndex, timeout, new RequestCallback(callback));
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeLeaveSeat(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void moveToSeat(int targetIndex, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeMoveToSeat(mNativeTUIRoomEngineJni, targetIndex, new ActionCallback(callback));
    }

    public void lockSeatByAdmin(int seatIndex, TUIRoomDefine.SeatLockParams lockParams,
                                     TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeLockSeatByAdmin(mNativeTUIRoomEngineJni, seatIndex, new SeatLockParams(lockParams), new ActionCallback(callback));
    }

    /**
     * Follows the same request pattern as takeSeat, on behalf of another user.
     */
    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int seatIndex, String userId, int timeout,
                                                       TUIRoomDefine.RequestCallback callback) {
        if (!checkPipeline(callback)) {
            return new TUIRoomDefine.Request();
        }
        return nativeTakeUserOnSeatByAdmin(mNativeTUIRoomEngineJni, seatIndex, userId, timeout, new RequestCallback(callback));
    }

    public void kickUserOffSeatByAdmin(int seatIndex, String userId,
                                       TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeKickUserOffSeatByAdmin(mNativeTUIRoomEngineJni, seatIndex, userId, new ActionCallback(callback));
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeCancelRequest(mNativeTUIRoomEngineJni, requestId, new ActionCallback(callback));
    }

    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeResponseRemoteRequest(mNativeTUIRoomEngineJni, requestId, agree, new ActionCallback(callback));
    }

    public void disableSendingMessageByAdmin(boolean isDisable, String userId, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeDisableSendingMessageByAdmin(mNativeTUIRoomEngineJni, isDisable, userId, new ActionCallback(callback));
    }

    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        if (!checkPipeline(callback)) {
            return;
        }
        nativeDisableSendingMessageForAllUser(mNativeTUIRoomEngineJni, isDisable, new ActionCallback(callback));
    }

    /**
     * Returns the bridge even after destroy(), when it has already been destroyed.
     */
    public TUIPipelineBridge getPipelineBridge() {
        return mPipelineBridge;
    }

    /**
     * The manager getters do not call checkPipeline. A first call after destroy() passes handle 0
     * to the native getter, and later calls return the cached wrapper from the first call.
     */
    public TUIRoomDeviceManager getMediaDeviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = new TUIRoomDeviceManagerImpl(nativeGetMediaDeviceManager(mNativeTUIRoomEngineJni));
        }
        return mDeviceManager;
    }

    public TUILiveConnectionManager getLiveConnectionManager() {
        if (mLiveConnectionManager == null) {
            mLiveConnectionManager = new TUILiveConnectionManagerImpl(nativeGetLiveConnectionManager(mNativeTUIRoomEngineJni));
        }
        return mLiveConnectionManager;
    }

    public TUILiveBattleManager getLiveBattleManager() {
        if (mLiveBattleManager == null) {
            mLiveBattleManager = new TUILiveBattleManagerImpl(nativeGetLiveBattleManager(mNativeTUIRoomEngineJni));
        }
        return mLiveBattleManager;
    }

    public TUILiveLayoutManager getLiveLayoutManager(){
        if (mLiveLayoutManager == null) {
            mLiveLayoutManager = new TUILiveLayoutManagerImpl(nativeGetLiveLayoutManager(mNativeTUIRoomEngineJni));
        }
        return mLiveLayoutManager;
    }

    /**
     * Unlike the other managers, the live list wrapper is also given this instance.
     */
    public TUILiveListManagerImpl getLiveListManager() {
        if (mLiveListManager == null) {
            mLiveListManager = new TUILiveListManagerImpl(this,nativeGetLiveListManager(mNativeTUIRoomEngineJni));
        }
        return mLiveListManager;
    }

    public TUIConferenceInvitationManager getConferenceInvitationManager() {
        if (mConferenceInvitationManager == null) {
            mConferenceInvitationManager = new TUIConferenceInvitationManagerImpl(nativeGetConferenceInvitationManager(mNativeTUIRoomEngineJni));
        }
        return mConferenceInvitationManager;
    }

    public TUIConferenceListManager getConferenceListManager() {
        if (mConferenceListManager == null) {
            mConferenceListManager = new TUIConferenceListManagerImpl(nativeGetConferenceListManager(mNativeTUIRoomEngineJni));
        }
        return mConferenceListManager;
    }

    /**
     * The song list has no getter of its own in native code; it is asked for by its extension id.
     */
    public TUISongListManager getSongListManager() {
        // The song list wrapper is also given this instance, like the live list wrapper.
        if (mSongListManager == null) {
            mSongListManager = new TUISongListManagerImpl(this, nativeGetExtension(mNativeTUIRoomEngineJni,
                    TUICommonDefine.ExtensionType.SONG_LIST_MANAGER.getValue()));
        }
        return mSongListManager;
    }

    /**
     * Each dispatch iterates a copy taken when it starts, so observers added or removed by a
     * listener during the loop do not change who receives that event.
     */
    private List<TUIRoomObserver> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Guard for calls with no callback: it only reports whether a native pipeline handle is
     * present.
     */
    private boolean checkPipeline() {
        if (mNativeTUIRoomEngineJni == 0) {
            return false;
        }
        return true;
    }

    /**
     * One overload exists for each callback type because each interface has its own onError
     * signature. A null callback just yields false. Every overload uses the same FAILED error and
     * "roomEngine is destroyed" text.
     */
    private boolean checkPipeline(TUIRoomDefine.ActionCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.GetRoomInfoCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.GetRoomMetadataCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.RequestListCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.GetUserInfoCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.GetUserListCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    private boolean checkPipeline(TUIRoomDefine.GetSeatListCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError(TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    /**
     * No request exists yet, so the request id and user id are reported as empty strings.
     */
    private boolean checkPipeline(TUIRoomDefine.RequestCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onError("", "", TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    /**
     * Reports through onPlayError with the user id the caller asked to play.
     */
    private boolean checkPipeline(String userId, TUIRoomDefine.PlayCallback callback) {
        if (mNativeTUIRoomEngineJni == 0) {
            if (callback != null) {
                callback.onPlayError(userId, TUICommonDefine.Error.FAILED, "roomEngine is destroyed");
            }
            return false;
        }
        return true;
    }

    /**
     * Parses a flat JSON object into a String map. Null or empty input returns an empty map. Text
     * that is not a JSON object makes the JSONObject constructor throw, which is logged and leaves
     * the map empty. Each value is cast to String, so {"a":"1","b":"2"} gives {a=1, b=2}.
     */
    private static HashMap<String, String> jsonStringToMap(String jsonStr) {
        HashMap<String, String> resultMap = new HashMap<>();
        if (TextUtils.isEmpty(jsonStr)) {
            return resultMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = (String)jsonObject.get(key);
                resultMap.put(key, value);
            }
        } catch (JSONException exception) {
            LiteavLog.e(TAG, "jsonStringToMap error:" + exception.getMessage());
        }
        return resultMap;
    }
}
