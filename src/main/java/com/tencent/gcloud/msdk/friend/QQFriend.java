/*
 * Routes friend, share and add-friend requests from the MSDK friend layer to the QQ open SDK
 * through one static Tencent instance, which the first constructor to find a current activity
 * creates and all instances share. The public entry points check the request type, and the private
 * builders fill a Bundle with the keys the SDK reads. Each builder ends in sendMessageToQQ, which
 * sets the login openID, registers an activity-result handler under key 2 and starts the SDK call
 * on the UI thread. Image requests first go through dealImgToshare, which downloads network images
 * to local files and continues asynchronously through a callback. Results reach observers through
 * IT.onPluginRetCallback: at once when a check fails, or from QQFriendListener when the SDK
 * reports data. Sensitive-info settings are forwarded to Tencent.setIsPermissionGranted both at
 * construction and whenever MSDKSensitive notifies this observer.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;

import com.tencent.gcloud.msdk.QQAgent;
import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the QQ IFriend backend and as a sensitive-info observer, so permission changes made
 * after construction still reach the Tencent SDK.
 */
public class QQFriend implements MSDKSensitiveInterface, IFriend {

  /**
   * Application context of the activity that is current at construction, or null if there was
   * none; used for the app name, the QQ app id and saving downloaded bitmaps.
   */
  private Context mCurCtx = null;
  /**
   * Type string passed to every IT.reportLog call in this class.
   */
  private final String MSDK_QQ_FRIEND_REPORT_TYPE = "QQFriend";

  // constants
  private static final int TYPE_SHARE_TO_QQ = 1;
  /**
   * These constants choose which Tencent call sendMessageToQQ makes, and the builders also reuse
   * them as "req_type" values (1 and 3) inside the Bundle.
   */
  private static final int TYPE_SHARE_TO_QZONE = 2;
  private static final int TYPE_PUBLISH_TO_QZONE = 3;

  // members
  private static Tencent mTencent;
  /**
   * Replaced on every sendMessageToQQ call; the activity-result handler reads this field when a
   * result arrives, so the listener used is the one for the most recent request.
   */
  private QQFriendListener mQQFriendListener = null;

  public String fileProviderName = ".QQSDKFileProvider";

  /**
   * Order matters here: the permission state is pushed to Tencent before the instance is created,
   * and the object registers itself so later sensitive-info changes are forwarded.
   */
  public QQFriend(final String seqID) {
    MSDKLog.d("[ " + seqID + " ] QQFriend init");
    QQAgent.setQQSdkLog();
    setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
    setSensitiveInfo(MSDKSensitive.getSensitiveInfo());
    MSDKSensitive.RegistSensitiveObserver(this);

    // Stays null when no activity exists yet, which also skips creation of the shared Tencent
    // instance below.
    mCurCtx = MSDKPlatform.getActivity() != null ? MSDKPlatform.getActivity().getApplicationContext() : null;

    // The instance is static, so only the first construction with an activity creates it; a
    // construction without an activity leaves it null, and a later constructor tries again.
    if (mTencent == null) {
      MSDKLog.d("[ " + seqID + " ] QQFriend initialize, cur activity = " + MSDKPlatform.getActivity());
      if (MSDKPlatform.getActivity() != null) {
        String appName = IT.getAppName(mCurCtx);
        String providerAuthorities = appName + ".QQSDKFileprovider";
        MSDKLog.d("qqSdkProviderAuthorities = " + providerAuthorities);
        mTencent = Tencent.createInstance(QQAgent.getQQAppId(mCurCtx), mCurCtx, providerAuthorities);
      } else {
        MSDKLog.e("[ " + seqID + " ] current context is null, Must execute MSDKPlatform.initialize() first !!!");
      }
    }
  }

  /**
   * Returns true only for method 212 with type 20003; every other combination, including 213 and
   * any unknown method, returns false.
   */
  @Override
  public boolean isBackendSupported(int methodID, int type, String seqID) {
    if (methodID == 212) {
      if (type == 20003) {
        MSDKLog.d("[ " + seqID + " ] isBackendSupported, methodID : " + methodID
            + ", type = " + type + ", invite silent support by server");
        return true;
      }
    } else if (methodID == 213) {
      MSDKLog.d("[ " + seqID + " ] isBackendSupported, methodID : "
          + methodID + ", type : " + type + ", queryFriend support by Game server call MSDK server");
      return false;
    }

    MSDKLog.d("[ " + seqID + " ] isBackendSupported, methodID : "
        + methodID + ", type : " + type + ", support by client");
    return false;
  }

  /**
   * Only method 214, the ID addFriend reports under, asks for the openid-to-uid conversion.
   */
  @Override
  public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
    if (methodID == 214) {
      MSDKLog.d("[ " + seqID + " ] needOpenid2Uid, methodID : " + methodID + ", returns true");
      return true;
    }
    MSDKLog.d("[ " + seqID + " ] needOpenid2Uid, methodID : " + methodID + ", returns false");
    return false;
  }

  /**
   * Both keys are read from reqInfo.extraJson and then reused verbatim as Bundle keys, so the
   * values keep the same key name when passed to the SDK.
   */
  public static final String MSDK_QQ_GAME_TAG = "game_tag_name";
  public static final String MSDK_QQ_MESSAGE_EXT = "game_message_ext";

  // extra json key
  public static final String EXTRA_KEY_GAME_DATA = "game_data";
  public static final String EXTRA_KEY_TAIL_SCENE = "tail_scene";
  public static final String EXTRA_KEY_SERVICEID = "serviceID";
  public static final String EXTRA_KEY_EXTRAJSON = "extraJson";
  public static final String EXTRA_KEY_MINI_APPID = "mini_appid";
  public static final String EXTRA_KEY_MINI_PATH = "mini_path";
  public static final String EXTRA_KEY_MINI_PROGRAM_TYPE = "mini_program_type";

  // extra bundle key
  public static final String PARAMETER_KEY_GAME_DATA = "gamedata";

  /**
   * Six share types go to shareToQQ, and all their results carry method ID 211; any other type is
   * rejected at once with code 7 and no SDK call.
   */
  @Override
  public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
    MSDKLog.d("[ " + seqID + " ] QQ share with args reqInfo : "
        + reqInfo.toString() + ", observerId : " + observerID);

    switch (reqInfo.type) {
      case 10000:
      case 10001:
      case 10002:
      case 10003:
      case 10005:
      case 10006:
        shareToQQ(reqInfo, seqID, observerID, 211);
        break;
      default:
        MSDKLog.e("[ " + seqID + " ] QQ share type : " + reqInfo.type + " is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(211, 7, 7, "share type is not support"), seqID);
        break;
    }
  }

  /**
   * Checks the activity and the QQ/Tim install first, then builds the Bundle by type. Types 10001,
   * 10003 and 10006 end in shareToQzone, 10000 and 10005 end in publishToQzone, and 10002
   * continues asynchronously after image handling. Any exception while building is reported with
   * code -1.
   */
  private void shareToQQ(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerID, final int methodID) {
    MSDKLog.d("[ " + seqID + " ] shareToQQ with args reqInfo : "
        + reqInfo.toString() + ", observerId : " + observerID + ", methodID = " + methodID);

    Activity activity = MSDKPlatform.getActivity();

    if (activity == null) {
      MSDKLog.e("[ " + seqID + " ] sendMessageToQQ, current activity is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 17, "current activity is null"), seqID);
      return;
    }
    if (!QQAgent.isQQorTimInstalled(activity, mTencent)) {
      MSDKLog.e("[ " + seqID + " ] sendMessageToQQ, need QQ or Tim App install");
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 15, 15, "need QQ or Tim App install"), seqID);
      return;
    }

    try {
      final Bundle paras = new Bundle();
      paras.putString("title", reqInfo.title);
      paras.putString("summary", reqInfo.desc);

      ArrayList<String> imageArr = new ArrayList<String>();
      // Every type that share lets through either sets reqType or returns early, so -1 is never
      // written by that path.
      int reqType = -1;

      if (10000 == reqInfo.type) {
        // 文本以发表说说的方式分享到QQ空间
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share Text to QZone");
        // Text only: the Bundle holds just title and summary, with no target URL or image list.
        reqType = TYPE_PUBLISH_TO_QZONE;
      } else if (10001 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share Link to QZone");
        String webUrl = reqInfo.link;
        // The game data is added as a "gamedata" query parameter only when the raw extraJson text
        // contains the key name; otherwise the link is used unchanged.
        if (reqInfo.extraJson != null && reqInfo.extraJson.contains(EXTRA_KEY_GAME_DATA)) {
          String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
          webUrl = IT.addQueryParameter(reqInfo.link, PARAMETER_KEY_GAME_DATA, gameData);
        }
        paras.putString("targetUrl", webUrl);
        if (IT.isNonEmpty(reqInfo.thumbPath)) {
          MSDKLog.d("[ " + seqID + " ] share Link to QZone with thumbPath : " + reqInfo.thumbPath);
          imageArr.add(reqInfo.thumbPath);
        }
        // The list is stored even when it is empty, which happens when no thumbPath was given.
        paras.putStringArrayList("imageUrl", imageArr);
        reqType = TYPE_SHARE_TO_QQ;
      } else if (10002 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share Img to QZone");
        // type : 在Qzone分享图片的分享逻辑和分享文本是一致的，依然还是使用 REQ_PUBLISH_TO_QZONE 枚举值。
        paras.putInt("req_type", TYPE_PUBLISH_TO_QZONE);
        //extMap
        Bundle extMap = new Bundle();
        // Only non-empty values are copied into extMap, but extMap itself is always attached,
        // possibly empty.
        String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
        if (!IT.isEmpty(gameData)) {
          extMap.putString("hulian_call_back", gameData);
        }
        String tailScene = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_TAIL_SCENE);
        if (!IT.isEmpty(tailScene)) {
          extMap.putString("hulian_extra_scene", tailScene);
        }
        paras.putBundle("extMap", extMap);
        //deal image
        MSDKInnerCallback<ArrayList<String>> dealImgCb = new MSDKInnerCallback<ArrayList<String>>() {
          @Override
          public void onNotify(ArrayList<String> result) {
            MSDKLog.d("[ " + seqID + " ] dealImgToshare onNotify, result : " + result);
            if (IT.isEmpty(result)) {
              MSDKLog.e("[ " + seqID + " ] dealImgToshare onNotify, result is null");
              IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 11, "info.imagePath is null"), seqID);
            } else {
              paras.putStringArrayList("imageUrl", result);
              sendMessageToQQ(TYPE_PUBLISH_TO_QZONE, paras, observerID, seqID, methodID);
            }
          }

          @Override
          public void onResult(MSDKRet result) {
            MSDKLog.e("[ " + seqID + " ] dealImgToshare onResult, result : " + result.toString());
            IT.onPluginRetCallback(observerID, result, seqID);
          }
        };
        // The send happens inside the callback, perhaps after a download, so this path must return
        // instead of falling through to the shared send below.
        dealImgToshare(reqInfo, seqID, methodID, dealImgCb);
        return;
      } else if (10005 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share Video to QZone");
        // reqType 4 is neither 1 nor 7, so the routing below sends this video share through
        // publishToQzone.
        reqType = 4;
        paras.putString("videoPath", reqInfo.mediaPath);
      } else if (10003 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share Video to QZone");
        // Unlike type 10001, game data is looked up without checking extraJson first, and the link
        // always goes through IT.addQueryParameter.
        String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
        String webUrl = IT.addQueryParameter(reqInfo.link, PARAMETER_KEY_GAME_DATA, gameData);
        paras.putString("targetUrl", webUrl);
        String msgExt = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_MESSAGE_EXT);
        String tagName = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_GAME_TAG);
        MSDKLog.d("game tag is:" + tagName + "messageExt is:" + msgExt);
        paras.putString(MSDK_QQ_GAME_TAG, tagName);
        paras.putString(MSDK_QQ_MESSAGE_EXT, msgExt);

        // At most one image is sent: imagePath is preferred, and thumbPath is used only when
        // imagePath is empty.
        if (IT.isNonEmpty(reqInfo.imagePath)) {
          imageArr.add(reqInfo.imagePath);
        } else if (IT.isNonEmpty(reqInfo.thumbPath)) {
          imageArr.add(reqInfo.thumbPath);
        }
        paras.putStringArrayList("imageUrl", imageArr);
        reqType = TYPE_SHARE_TO_QQ;
      } else if (10006 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] shareToQQ, type : " + reqInfo.type + ", share miniProgram to QZone");
        reqType = 7;
        String miniAppId = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_APPID);
        String miniPath = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_PATH);
        // The mini-program app id, path and link must all be non-empty; otherwise the request
        // fails with code 11 before any Bundle is sent.
        if (miniAppId.isEmpty() || miniPath.isEmpty() || reqInfo.link.isEmpty()) {
          MSDKLog.e("[ " + seqID + " ] miniappid or minipath or link is empth miniAppid is"
              + miniAppId + "miniPath is:" + miniPath + "link is:" + reqInfo.link);

          IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, -1, "miniAppid or miniPath or  miniWebpageurl empth"), seqID);
          return;
        }

        paras.putString("targetUrl", reqInfo.link);
        if (IT.isNonEmpty(reqInfo.thumbPath)) {
          imageArr.add(reqInfo.thumbPath);
        }
        paras.putStringArrayList("imageUrl", imageArr);
        paras.putString("mini_program_appid", miniAppId);
        paras.putString("mini_program_path", miniPath);
        int miniProgramType = IT.getJsonInt(reqInfo.extraJson, EXTRA_KEY_MINI_PROGRAM_TYPE);
        MSDKLog.d("[ " + seqID + " ] miniAppid is" + miniAppId + " miniPath is:" + miniPath + " link is:" + reqInfo.link
            + " mini program type is string:" + Integer.toString(miniProgramType));
        // The type goes as the decimal string of the JSON int, for example 2 becomes "2", whereas
        // the QQ mini-app launch path in sendToQQ maps it to a word.
        paras.putString("mini_program_type", Integer.toString(miniProgramType));
      }

      paras.putInt("req_type", reqType);

      // reqType 1 (link or invite) and 7 (mini program) go to shareToQzone; 3 (text) and 4 (video)
      // go to publishToQzone.
      if (reqType == TYPE_SHARE_TO_QQ || reqType == 7) {
        sendMessageToQQ(TYPE_SHARE_TO_QZONE, paras, observerID, seqID, methodID);
      } else {
        sendMessageToQQ(TYPE_PUBLISH_TO_QZONE, paras, observerID, seqID, methodID);
      }
    } catch (Exception e) {
      MSDKLog.e("[ " + seqID + " ] QQ share unknown exception : " + e.getMessage());
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, -1, -1, e.getMessage()), seqID);
    }
  }

  private void dealImgToshare(final MSDKFriendReqInfo info, final String seqID, final int methodID, final MSDKInnerCallback<ArrayList<String>> callBack) {
    MSDKLog.d("[ " + seqID + " ] shareNetWorkImg, methodID : " + methodID + ", info : " + info.toString());
    if (IT.isEmpty(info.imagePath)) {
      MSDKLog.e("[ " + seqID + " ] shareNetWorkImg, info.imagePath is null");
      callBack.onNotify(null);
      return;
    }

    String[] arrImage = info.imagePath.split(",");
    final ArrayList<String> allImages = new ArrayList<>();
    Collections.addAll(allImages, arrImage);

    //网络图片检测
    ArrayList<String> netImageList = new ArrayList<>();
    for (String item : arrImage) {
      if (Patterns.WEB_URL.matcher(item).matches()) {
        netImageList.add(item);
      }
    }
    if (netImageList.size() == 0) {
      MSDKLog.d("[ " + seqID + " ] all is local image");
      callBack.onNotify(allImages);
      return;
    }
    // Only the URL entries are passed to IT.queryBitmap; the full list allImages keeps the order
    // used for the result.
    final String[] netShareImage = netImageList.toArray(new String[0]);

    IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
      @Override
      public void onNotify(HashMap<String, Bitmap> result) {
        if (IT.isEmpty(result)) {
          MSDKLog.e("[ " + seqID + " ] failed to deal image : " + info.imagePath);
          callBack.onResult(new MSDKRet(methodID, 11, -1, "fail to deal image"));
          return;
        }
        // A single null or recycled bitmap fails the whole request with code 11, and no partial
        // list is delivered.
        for (String currentUrl : result.keySet()) {
          if (result.get(currentUrl) == null || result.get(currentUrl).isRecycled()) {
            MSDKLog.e("[ " + seqID + " ] image is null or recycled");
            callBack.onResult(new MSDKRet(methodID, 11, -1, "image is null or recycled"));
            return;
          }
          // Each downloaded bitmap is written to local storage through IT.saveBitmapToLocal with
          // quality argument 80 before the share starts.
          File file = IT.saveBitmapToLocal(mCurCtx, result.get(currentUrl), "QQShareImage", "share", 80);

          // indexOf finds the first matching position, so if the same URL appears twice in
          // imagePath, only its first occurrence is replaced by the local path.
          int index = allImages.indexOf(currentUrl);
          allImages.set(index, file.getAbsolutePath());
          // Deletion is only scheduled for when the JVM exits, so the file stays available while
          // QQ reads it.
          file.deleteOnExit();
        }
        MSDKLog.d("[ " + seqID + " ] image deal success");
        callBack.onNotify(allImages);
      }

      @Override
      public void onResult(MSDKRet pMSDKRet) {
        MSDKLog.d("[ " + seqID + " ] queryBitmap onResult");
        // The download result is stamped with the caller's method ID, so the observer sees 211 or
        // 212 rather than the ID from the image query.
        pMSDKRet.methodNameID = methodID;
        callBack.onResult(pMSDKRet);
      }
    }, netShareImage);
  }

  /**
   * Eight types go to sendToQQ, with results reported under method 212; other types get code 7 at
   * once.
   */
  @Override
  public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
    MSDKLog.d("[ " + seqID + " ] QQ send with args reqInfo : " + reqInfo.toString()
        + " observerId :" + observerID);

    switch (reqInfo.type) {
      case 10001:
      case 10002:
      case 10003:
      case 10004:
      case 10006:
      case 10007:
      case 10008:
      case 10016:
        sendToQQ(reqInfo, seqID, observerID, 212);
        break;
      default:
        MSDKLog.e("[ " + seqID + " ] QQ send type : " + reqInfo.type + " is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(212, 7), seqID);
        break;
    }
  }

  /**
   * Same checks as shareToQQ, but every synchronous path ends in TYPE_SHARE_TO_QQ. Type 10002
   * continues after image handling, and build exceptions are reported as code 11 with third value
   * -1.
   */
  private void sendToQQ(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerID, final int methodID) {
    MSDKLog.d("[ " + seqID + " ] sendToQQ with args reqInfo : "
        + reqInfo.toString() + ", observerId : " + observerID + ", methodID : " + methodID);

    Activity activity = MSDKPlatform.getActivity();

    if (activity == null) {
      MSDKLog.e("[ " + seqID + " ] sendMessageToQQ, current activity is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 17, "current activity is null"), seqID);
      return;
    }
    if (!QQAgent.isQQorTimInstalled(activity, mTencent)) {
      MSDKLog.e("[ " + seqID + " ] sendMessageToQQ, need QQ or Tim App install");
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 15, 15, "need QQ or Tim App install"), seqID);
      return;
    }

    try {
      final Bundle paras = new Bundle();
      paras.putString("title", reqInfo.title);
      paras.putString("summary", reqInfo.desc);

      // cflag 2 is set for every send type, including the mini-app and common-channel paths.
      paras.putInt("cflag", 2);

      int reqType = -1;
      // Link and invite both carry the game data as a "gamedata" query parameter plus the tag and
      // message-ext values from extraJson.
      if (10003 == reqInfo.type || 10001 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send Invite or Link to QQ");
        String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
        String webUrl = IT.addQueryParameter(reqInfo.link, PARAMETER_KEY_GAME_DATA, gameData);
        paras.putString("targetUrl", webUrl);
        String msgExt = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_MESSAGE_EXT);
        String tagName = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_GAME_TAG);
        MSDKLog.d("game tag is:" + tagName + "messageExt is:" + msgExt);
        paras.putString(MSDK_QQ_GAME_TAG, tagName);
        paras.putString(MSDK_QQ_MESSAGE_EXT, msgExt);

        if (IT.isNonEmpty(reqInfo.thumbPath)) {
          MSDKLog.d("[ " + seqID + " ] send Invite or Link to QQ with thumbPath : " + reqInfo.thumbPath);
          if (reqInfo.thumbPath.startsWith("http://") || reqInfo.thumbPath.startsWith("https://")) {
            paras.putString("imageUrl", reqInfo.thumbPath);
          } else {
            paras.putString("imageUrl", reqInfo.thumbPath);
          }
        }

        // req_type 1 tells sendMessageToQQ to use the default shareToQQ call.
        reqType = 1;
      } else if (10002 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send Img to QQ");
        // This image branch returns early, so appName and req_type 5 are written here rather than
        // at the shared assignment below.
        paras.putString("appName", IT.getAppName(mCurCtx));
        paras.putInt("req_type", 5);

        String msgExt = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_MESSAGE_EXT);
        String tagName = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_GAME_TAG);
        MSDKLog.d("game tag is:" + tagName + " messageExt is:" + msgExt);
        paras.putString(MSDK_QQ_GAME_TAG, tagName);
        paras.putString(MSDK_QQ_MESSAGE_EXT, msgExt);

        // 网络图片先保存到本地，再以本地路径分享
        MSDKInnerCallback<ArrayList<String>> callBack = new MSDKInnerCallback<ArrayList<String>>() {
          @Override
          public void onNotify(ArrayList<String> result) {
            MSDKLog.d("[ " + seqID + " ] dealImgToshare onNotify, result : " + result);
            if (IT.isEmpty(result)) {
              reqInfo.imagePath = "";
            } else {
              reqInfo.imagePath = result.get(0);
            }
            paras.putString("imageLocalUrl", reqInfo.imagePath);
            sendMessageToQQ(TYPE_SHARE_TO_QQ, paras, observerID, seqID, methodID);
          }

          @Override
          public void onResult(MSDKRet result) {
            MSDKLog.e("[ " + seqID + " ] dealImgToshare onResult, result : " + result.toString());
            IT.onPluginRetCallback(observerID, result, seqID);
          }
        };
        dealImgToshare(reqInfo, seqID, methodID, callBack);
        return;
      } else if (10004 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send music to QQ");

        // req_type 2 carries audio_url and targetUrl through the normal shareToQQ call.
        reqType = 2;
        paras.putString("audio_url", reqInfo.mediaPath);
        paras.putString("targetUrl", reqInfo.link);
        paras.putString("appName", IT.getAppName(mCurCtx));
        if (IT.isNonEmpty(reqInfo.imagePath)) {
          MSDKLog.d("[ " + seqID + " ] send music to QQ with imagePath : " + reqInfo.imagePath);
          if (reqInfo.imagePath.startsWith("http://") || reqInfo.imagePath.startsWith("https://")) {
            paras.putString("imageUrl", reqInfo.imagePath);
          } else {
            paras.putString("imageUrl", reqInfo.imagePath);
          }
        }
      } else if (10008 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send ark to QQ");
        paras.putString("targetUrl", reqInfo.link);

        String msgExt = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_MESSAGE_EXT);
        String tagName = IT.getJsonString(reqInfo.extraJson, MSDK_QQ_GAME_TAG);
        MSDKLog.d("game tag is:" + tagName + "messageExt is:" + msgExt);
        paras.putString(MSDK_QQ_GAME_TAG, tagName);
        paras.putString(MSDK_QQ_MESSAGE_EXT, msgExt);

        if (IT.isNonEmpty(reqInfo.imagePath)) {
          MSDKLog.d("[ " + seqID + " ] send ark to QQ with imagePath : " + reqInfo.imagePath);
          if (reqInfo.imagePath.startsWith("http://") || reqInfo.imagePath.startsWith("https://")) {
            paras.putString("imageUrl", reqInfo.imagePath);
          } else {
            paras.putString("imageUrl", reqInfo.imagePath);
          }
        }
        // The whole extraJson string, not a single field, is passed as the ark info.
        paras.putString("share_to_qq_ark_info", reqInfo.extraJson);
        paras.putString("appName", IT.getAppName(mCurCtx));

        reqType = 1;
      } else if (10016 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send miniWorld to qq");
        String serviceID = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_SERVICEID);
        String extraJson = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_EXTRAJSON);
        MSDKLog.d("[ " + seqID + " ] sendToQQ, serviceID: " + serviceID + ", extraJson: " + extraJson);
        // Both values are required. Integer.parseInt throws on a non-numeric serviceID, and the
        // catch below reports that as code 11.
        if (!IT.isEmpty(serviceID) && !IT.isEmpty(extraJson)) {
          paras.putInt("src_id", Integer.parseInt(serviceID));
          paras.putString("opensdk_ext_data", extraJson);
        } else {
          MSDKLog.e("[ " + seqID + "] serviceID and extraJson must both not empty!");
          IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, -1, "serviceID or extraJson is empty"), seqID);
          return;
        }
        // req_type 10016 makes sendMessageToQQ call callCommonChannelApi instead of shareToQQ.
        reqType = reqInfo.type;
      } else if (10007 == reqInfo.type) {
        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", launch miniApp in QQ");
        String miniAppid = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_APPID);
        String miniPath = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_PATH);
        if (IT.isEmpty(miniAppid) || IT.isEmpty(miniPath)) {
          MSDKLog.e("[ " + seqID + " ] miniAppid or miniPath is empty, the info.extraJson is " + reqInfo.extraJson);
          IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, -1, "miniAppid or miniPath is empty"), seqID);
          return;
        }
        paras.putString("mini_program_appid", miniAppid);
        paras.putString("mini_program_path", miniPath);

        // The numeric type maps 1 to "develop", 2 to "trial", and any other value to "release".
        int type = IT.getJsonInt(reqInfo.extraJson, EXTRA_KEY_MINI_PROGRAM_TYPE);
        String typeString = "release";
        if (type == 1) {
          typeString = "develop";
        } else if (type == 2) {
          typeString = "trial";
        }
        paras.putString("mini_program_type", typeString);
        MSDKLog.d("[ " + seqID + " ] miniAppid is: " + miniAppid + ",miniPath is: " + miniPath + "miniProgram type is: " + type);
        // req_type 10007 makes sendMessageToQQ call startMiniApp with the three mini_program
        // values.
        reqType = reqInfo.type;
      }else if(10006 == reqInfo.type){

        MSDKLog.d("[ " + seqID + " ] sendToQQ, type : " + reqInfo.type + ", send miniProgram to qq");
        // req_type 7 here still goes through shareToQQ, because sendToQQ always sends with
        // TYPE_SHARE_TO_QQ.
        reqType = 7;
        String miniAppId = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_APPID);
        String miniPath = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_MINI_PATH);
        if (miniAppId.isEmpty() || miniPath.isEmpty() || reqInfo.link.isEmpty()) {
          MSDKLog.e("[ " + seqID + " ] miniappid or minipath or link is empth miniAppid is"
              + miniAppId + "miniPath is:" + miniPath + "link is:" + reqInfo.link);

          IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, -1, "miniAppid or miniPath or  miniWebpageurl empth"), seqID);
          return;
        }
        paras.putString("targetUrl", reqInfo.link);
        if (IT.isNonEmpty(reqInfo.thumbPath)) {
          MSDKLog.d("[ " + seqID + " ] send miniProgram to QQ with imagePath : " + reqInfo.thumbPath);
          if (reqInfo.thumbPath.startsWith("http://") || reqInfo.thumbPath.startsWith("https://")) {
            paras.putString("imageUrl", reqInfo.thumbPath);
          } else {
            paras.putString("imageUrl", reqInfo.thumbPath);
          }
        }
        paras.putString("mini_program_appid", miniAppId);
        paras.putString("mini_program_path", miniPath);
        int miniProgramType = IT.getJsonInt(reqInfo.extraJson, EXTRA_KEY_MINI_PROGRAM_TYPE);
        // Sent as the numeric string, the same as the share path, and not mapped to a word as in
        // type 10007.
        paras.putString("mini_program_type", Integer.toString(miniProgramType));
        MSDKLog.d("[ " + seqID + " ] miniAppid is" + miniAppId + " miniPath is:" + miniPath + " link is:"
            + reqInfo.link + " mini program type string:" + Integer.toString(miniProgramType));

      }

      paras.putInt("req_type", reqType);
      sendMessageToQQ(TYPE_SHARE_TO_QQ, paras, observerID, seqID, methodID);
    } catch (Exception e) {
      MSDKLog.e("[ " + seqID + " ] QQ send unknown exception : " + e.getMessage());
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, -1, e.getMessage()), seqID);
    }
  }

  /**
   * Checks run in this order: activity, QQ/Tim install, target user, shared instance. Success
   * (code 0) is reported right after makeFriend is called, not when the user finishes, and no
   * listener is passed to the SDK.
   */
  @Override
  public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
    MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString());

    Activity activity = MSDKPlatform.getActivity();

    if (activity == null) {
      MSDKLog.e("[ " + seqID + " ] addFriend, current activity is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(214, 17, 17, "current activity is null"), seqID);
      return;
    }
    if (!QQAgent.isQQorTimInstalled(activity, mTencent)) {
      MSDKLog.e("[ " + seqID + " ] addFriend, need QQ or Tim App install");
      IT.onPluginRetCallback(observerID, new MSDKRet(214, 15, 15, "need QQ or Tim App install"), seqID);
      return;
    }
    if (IT.isEmpty(reqInfo.user)) {
      MSDKLog.e("[ " + seqID + " ] addFriend, reqInfo.user is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(214, 11, 11, "reqInfo.user is null"), seqID);
      return;
    }

    if (mTencent == null) {
      MSDKLog.e("[ " + seqID + " ] addFriend, mTencent is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(214, 17, 17, "mTencent is null"), seqID);
      return;
    }

    Bundle bundle = new Bundle();
    bundle.putString("fopen_id", reqInfo.user);
    bundle.putString("friend_label", reqInfo.title);
    bundle.putString("add_msg", reqInfo.desc);

    // A non-empty openID from the QQ login channel is set; otherwise an empty one is set, so an
    // openID from an earlier call does not carry over.
    String qqOpenID = MSDKTools.getLoginChannelOpenID("QQ");
    if (IT.isNonEmpty(qqOpenID)) {
      mTencent.setOpenId(qqOpenID);
      MSDKLog.d("[ " + seqID + " ] addFriend, set QQ openID");

      IT.reportLog(MSDK_QQ_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"setOpenId\"}");

    } else {
      mTencent.setOpenId("");
      MSDKLog.d("[ " + seqID + " ] clear QQ sdk openID");
    }
    MSDKLog.d("[ " + seqID + " ] addFriend, Tencent makeFriend is start");

    mTencent.makeFriend(activity, bundle);

    IT.onPluginRetCallback(observerID, new MSDKRet(214, 0), seqID);

    IT.reportLog(MSDK_QQ_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"addFriend\"}");
  }

  /**
   * Always answers with code 7 under method 213 and posts to observer ID 202. If building
   * MSDKFriendRet throws JSONException, ret stays null and null is posted.
   */
  @Override
  public void queryFriends(String runType, int type, int observerID, boolean q, String seqID, String ext) {
    MSDKLog.d("[ " + seqID + " ] QQ queryFriends support by sever not SDK");
    MSDKFriendRet ret = null;
    try {
      ret = new MSDKFriendRet(new JSONObject());
      ret.retCode = 7;
      ret.retMsg = IT.getRetMsg(ret.retCode);
      ret.methodNameID = 213;
    } catch (JSONException e) {
      MSDKLog.e("[ " + seqID + " ] QQ queryFriends json exception, e = " + e.getMessage());
    }
    IT.onPluginRetCallback(202, ret, seqID);
  }

  /**
   * Always answers with code 7 under method 215 and posts to observer ID 201.
   */
  @Override
  public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
    MSDKLog.d("[ " + seqID + " ] QQ sendToGameCenter is not support");
    IT.onPluginRetCallback(201, new MSDKRet(215, 7), seqID);
  }

  /**
   * Looks up the activity with getActivityCur, unlike the builders, which use getActivity. The
   * result handler is registered before the SDK is started so the returning activity result can be
   * routed. The listener is always built with TYPE_SHARE_TO_QZONE, whatever sendType is.
   */
  private void sendMessageToQQ(final int sendType, final Bundle paras, final int observerID, final String seqID, final int methodID) {
    MSDKLog.d("[ " + seqID + " ] sendMessageToQQ with args sendType : "
        + sendType + ", paras : " + paras.toString() + ", observerId : " + observerID);

    String qqOpenID = MSDKTools.getLoginChannelOpenID("QQ");
    if (IT.isNonEmpty(qqOpenID)) {
      mTencent.setOpenId(qqOpenID);
      MSDKLog.d("[ " + seqID + " ] sendMessageToQQ, set QQ openID");
    } else {
      mTencent.setOpenId("");
      MSDKLog.d("[ " + seqID + " ] clear QQ sdk openID");
    }

    final Activity activity = MSDKPlatform.getActivityCur();
    if (activity == null) {
      MSDKLog.e("[ " + seqID + " ] sendMessageToQQ, current activity is null");
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 17, "current activity is null"), seqID);
      return;
    }

    setQQFriendCallback(seqID);
    mQQFriendListener = new QQFriendListener(TYPE_SHARE_TO_QZONE, seqID, methodID, observerID);
    // The SDK calls run on the UI thread, so this method returns before they start; the reportLog
    // calls only record that a call was made, and the outcome comes later through the listener.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (sendType) {
          case TYPE_SHARE_TO_QQ:
            MSDKLog.d("[ " + seqID + " ] mTencent.shareToQQ, paras : " + paras.toString());
            int reqtype = paras.getInt("req_type");
            // req_type picks among three SDK calls within TYPE_SHARE_TO_QQ: 10016 uses the common
            // channel, 10007 launches a mini app, and anything else uses shareToQQ.
            if (reqtype == 10016) {
              mTencent.callCommonChannelApi(MSDKPlatform.getActivity(), paras, mQQFriendListener);
            } else if (reqtype == 10007) {
              // startMiniApp gets no listener and its return code is only logged, so this path
              // sends nothing to the observer.
              int ret = mTencent.startMiniApp(activity, paras.getString("mini_program_appid"), paras.getString("mini_program_path"), paras.getString("mini_program_type"));
              MSDKLog.d("[ " + seqID + " ]mTencent.launchQQMiniApp, the result code is: " + ret);
            } else {
              mTencent.shareToQQ(activity, paras, mQQFriendListener);
            }
            IT.reportLog(MSDK_QQ_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"shareToQQ\"}");
            break;
          case TYPE_SHARE_TO_QZONE:
            MSDKLog.d("[ " + seqID + " ] mTencent.shareToQzone, paras : " + paras.toString());
            mTencent.shareToQzone(activity, paras, mQQFriendListener);

            IT.reportLog(MSDK_QQ_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"shareToQzone\"}");
            break;
          case TYPE_PUBLISH_TO_QZONE:
            MSDKLog.d("[ " + seqID + " ] mTencent.publishToQzone, paras : " + paras.toString());
            mTencent.publishToQzone(activity, paras, mQQFriendListener);

            IT.reportLog(MSDK_QQ_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"publishToQzone\"}");
            break;
        }
      }
    });
  }

  /**
   * Holds the method ID and observer from one request; when data arrives it reports code 0 with
   * message "onSuccess" and only logs the JSON.
   */
  private class QQFriendListener extends QQAgent.QQListener {
    public QQFriendListener(int type, String id, int methodID, int observerID) {
      super(type, id, methodID, observerID);
    }

    @Override
    protected void doReceiveData(JSONObject jsonData) {
      MSDKLog.d("[ " + seqID + " ] doReceiveData, jsonData : " + jsonData.toString());
      IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 0, 0, "onSuccess"), seqID);
    }
  }

  /**
   * Stores the handler under key 2 in the shared QQLifeCycleObserver queue, so each new send takes
   * that slot. The handler passes matching results to Tencent with whatever mQQFriendListener
   * holds at that time.
   */
  private void setQQFriendCallback(final String seqID) {
    QQLifeCycleObserver.mQQMessageQueue.put(2, new IActivityEventHandler() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("[ " + seqID + " ] onActivityResult, requestCode : " + requestCode
            + ", resultCode : " + resultCode);
        // The handler removes itself only for these request codes. Results with other codes leave
        // it registered under key 2 until the activity is destroyed.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 10114) {
          QQLifeCycleObserver.mQQMessageQueue.delete(2);
          Tencent.onActivityResultData(requestCode, resultCode, data, mQQFriendListener);
        }
      }

      @Override
      public void onDestroy() {
        MSDKLog.d("[ " + seqID + " ] onDestroy");
        // The handler is removed on destroy only while the shared Tencent instance exists.
        if (mTencent != null) {
          QQLifeCycleObserver.mQQMessageQueue.delete(2);
        }
      }
    });
  }

  /**
   * Called by the constructor and by MSDKSensitive. When collection is allowed, the device model
   * from IT.getModel is passed; otherwise the fixed value "disable" is passed.
   */
  @Override
  public void setCouldCollectSensitiveInfo(boolean couldCollectSensitiveInfo) {
    MSDKLog.d("QQFriend setCouldCollectSensitiveInfo:" + couldCollectSensitiveInfo);
    if (couldCollectSensitiveInfo) {
      Tencent.setIsPermissionGranted(true, IT.getModel());
    } else {
      Tencent.setIsPermissionGranted(false, "disable");
    }
  }

  /**
   * Acts only on a "Model" key, and re-reads the collection flag from MSDKSensitive. For example
   * {"Model":"X"} gives (true, "X") when collection is allowed and (false, "disable") when it is
   * not. Empty input is ignored, and bad JSON is only logged.
   */
  @Override
  public void setSensitiveInfo(String jsonStr) {
    MSDKLog.d("QQFriend setSensitiveInfo: " + jsonStr);
    if (!IT.isNonEmpty(jsonStr)) {
      MSDKLog.d("SensitiveInfo is empty!");
      return;
    }
    try {
      JSONObject object = new JSONObject(jsonStr);
      if (object.has("Model")) {
        String model = object.getString("Model");
        boolean couldCollectSensitiveInfo = MSDKSensitive.getCouldCollectSensitiveInfo();
        MSDKLog.d("couldCollect: " + couldCollectSensitiveInfo + ", Set Model to QQ: " + model);
        Tencent.setIsPermissionGranted(couldCollectSensitiveInfo, couldCollectSensitiveInfo ? model : "disable");
      }

    } catch (JSONException e) {
      MSDKLog.e("QQFriend setSensitiveInfo error: " + e.getMessage());
    }

  }
}
