/*
 * Runs arm, disarm, sleep-arm, arm-mode reads and dimmer switching directly against the panel on
 * the local network over HTTPS, with Basic authorization. Each of these falls back to the same
 * call on the cloud panel from PanelManager whenever the LAN reply is missing or unsuccessful,
 * passing along the caller's own RestResult. Alarms, alarm status, device lists and
 * switchDevicePSS are always sent to the cloud panel. Every arm-mode change is a two-step chain:
 * the change is posted with setArmMode, then the mode is read back with getArmMode, and both
 * replies are merged into one SetArmModeResponse.
 */
package com.veltemex.eas.android.panel;

import android.util.Log;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.AreaMode;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetArmModeResponse;
import com.veltemex.eas.android.rest.entity.SetArmModeResponse;
import com.veltemex.eas.android.rest.entity.lan.PanelResponse;
import com.veltemex.eas.android.rest.entity.lan.getAreaInfo.GetAreaInfo;
import com.veltemex.eas.android.rest.entity.lan.getArmMode.PanelCondGet;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelInLan extends Panel
{
  /**
   * Prefixed to the LAN panel's IP to build every local request URL.
   */
  public static final String LAN_REQUEST_SCHEME = "https://";

  /**
   * Mode strings reported by the panel in panelCondGet; convertToArmModeResponse maps them onto
   * the numeric MODE_ codes.
   */
  private static final String STATE_ARMED = "Full Arm";
  private static final String STATE_SLEEP_ARMED_1 = "Home Arm 1";
  private static final String STATE_SLEEP_ARMED_2 = "Home Arm 2";
  private static final String STATE_DISARMED = "Disarmed";

  /**
   * Numeric modes, sent both as the "mode" form field to the panel and as the mode in the cloud
   * report bodies.
   */
  private static final int MODE_DISARM = 0;
  private static final int MODE_FULL_ARM = 1;
  private static final int MODE_SLEEP_ARM = 2;

  /**
   * Tries the panel on the LAN first. Only a non-null, successful SetArmModeResponse counts as
   * success; anything else, including a null reply, repeats the whole arm on the cloud panel with
   * the same callback. In that case the caller hears only from the cloud.
   */
  @Override
  public void arm(final int areaId, final String pin, final RestResult result)
  {
    setArmMode(MODE_FULL_ARM, areaId, pin, new RestResult(SetArmModeResponse.class)
    {
      @Override
      public void postResult(Object result1, Throwable error)
      {
        final SetArmModeResponse r = (SetArmModeResponse) result1;

        if (null != r && r.isSuccess())
        {
          // The caller is answered before the arm is reported to the cloud, so its result does not
          // wait on that extra request.
          result.postResult(result1, error);
          postArm(areaId);
          Util.pingServer();
        }
        else
        {
          PanelManager.getInstance().getCloudPanel().arm(areaId, pin, result);
        }
      }
    });
  }

  /**
   * Same LAN-first, cloud-fallback pattern as arm. On success it also reports the disarm to the
   * cloud through postDisarm.
   */
  @Override
  public void disarm(final int areaId,final String pin,final RestResult result)
  {
    setArmMode(MODE_DISARM, areaId, pin, new RestResult(SetArmModeResponse.class)
    {
      @Override
      public void postResult(Object result1, Throwable error)
      {
        final SetArmModeResponse r = (SetArmModeResponse) result1;

        if (null != r && r.isSuccess())
        {
          result.postResult(result1, error);
          postDisarm(areaId, pin);
          Util.pingServer();
        }
        else
        {
          PanelManager.getInstance().getCloudPanel().disarm(areaId, pin, result);
        }
      }
    });
  }
  /**
   * Reports a successful LAN full arm to the cloud arm-mode endpoint, tagged with "lan" set to 1.
   * The body carries the stored access token and the area number under the key "area".
   */
  private void postArm(int area)
  {
    JSONObject jo = new JSONObject();

    try
    {
      jo.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
      jo.put("area", area);
      jo.put("mode", MODE_FULL_ARM);
      jo.put("lan", 1);
    }
    catch (JSONException e)
    {
      //empty
    }
    // A null listener means the reply is ignored; the user's result has already been posted.
    RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().setArmMode(), jo.toString(), null);
  }

  /**
   * Reports a LAN disarm to the cloud. With no PIN nothing is sent. Unlike postArm, the area goes
   * under "areaNo" and the PIN is included as given, not hashed.
   */
  private void postDisarm(int area, String pin)
  {
    if (pin == null)
    {
      return;
    }

    JSONObject jo = new JSONObject();

    try
    {
      jo.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
      jo.put("mode", MODE_DISARM);
      jo.put("areaNo", area);
      jo.put("pin", pin);
      jo.put("lan", 1);
    }
    catch (JSONException e)
    {
      //empty
    }
    RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().setArmMode(), jo.toString(), null);
  }
  /**
   * LAN-first with cloud fallback, like arm. A successful sleep arm is not reported to the cloud
   * afterwards.
   */
  @Override
  public void sleepArm(final int areaId, final String pin,final  RestResult result)
  {
    setArmMode(MODE_SLEEP_ARM, areaId, pin, new RestResult(SetArmModeResponse.class)
    {
      @Override
      public void postResult(Object result1, Throwable error)
      {
        final SetArmModeResponse r = (SetArmModeResponse) result1;

        if (null != r && r.isSuccess())
        {
          result.postResult(result1, error);
          Util.pingServer();
        }
        else
        {
          PanelManager.getInstance().getCloudPanel().sleepArm(areaId, pin, result);
        }
      }
    });
  }

  /**
   * The LAN panel is not used for these operations. This call, and getAlarmStatus, getDevices,
   * getControlDevices and switchDevicePSS below, go straight to the cloud panel.
   */
  @Override
  public void alarm(int areaId, RestResult result)
  {
    PanelManager.getInstance().getCloudPanel().alarm(areaId, result);
  }

  @Override
  public void getAlarmStatus(RestResult result)
  {
    PanelManager.getInstance().getCloudPanel().getAlarmStatus(result);
  }

  /**
   * Reads the state in two chained requests: a GET of panelCondGet for the per-area mode strings,
   * then a POST to areaGet for the exit delays. If either reply is missing or the merged response
   * is unsuccessful, the cloud panel answers instead. A null result callback is tolerated on the
   * LAN success path.
   */
  @Override
  public void getArmMode(final RestResult result)
  {
    Log.i(TAG, "address:" + apiPanelCondGet());

    RestApiCaller.callApi(RestApiCaller.Method.GET, apiPanelCondGet(), null, new RestResult(PanelCondGet.class)
    {

      @Override
      public void postResult(Object result1, Throwable error)
      {
        final PanelCondGet panelCondGetResult = (PanelCondGet) result1;

        if (null == panelCondGetResult)
        {
          PanelManager.getInstance().getCloudPanel().getArmMode(result);
        }
        else
        {
          // Area info is requested only for area 1, so only area 1 gets exit delays in the merged
          // response.
          RestApiCaller.callApi(RestApiCaller.Method.POST, apiGetAreaGet(), "area=1",
              new RestResult(GetAreaInfo.class)
              {

                @Override
                public void postResult(Object result1, Throwable error)
                {
                  GetAreaInfo getAreaInfo = null;
                  GetArmModeResponse response = null;

                  if (null != result1)
                  {
                    getAreaInfo = (GetAreaInfo) result1;
                    // Passing null as the second area info leaves area 2 without exit delays.
                    response = convertToArmModeResponse(getAreaInfo, null,
                        panelCondGetResult);
                  }

                  if (null == response || !response.isSuccess())
                  {
                    PanelManager.getInstance().getCloudPanel().getArmMode(result);
                  }
                  else
                  {
                    if (null != result)
                    {
                      result.postResult(response, error);
                    }
                    Util.pingServer();
                  }
                }
              }, getHttpHeader()
          );
        }
      }
    }, getHttpHeader());

  }


  @Override
  public void getDevices(int areaId, RestResult result)
  {
    PanelManager.getInstance().getCloudPanel().getDevices(areaId, result);
  }

  @Override
  public void getControlDevices(RestResult result)
  {
    PanelManager.getInstance().getCloudPanel().getControlDevices(result);
  }

  @Override
  public void switchDevicePSS(int deviceId, int value, RestResult result)
  {
    PanelManager.getInstance().getCloudPanel().switchDevicePSS(deviceId, value, result);
  }

  /**
   * Sends the device id and level as form fields to the LAN panel. A null or failed reply, after
   * conversion to CommonResponse, retries the same switch on the cloud panel.
   */
  @Override
  public void switchDimmer(final int deviceId, final int level, final RestResult result)
  {
    RestApiCaller.callApi(RestApiCaller.Method.POST, apiSwitchDimmerPost(), "id=" + deviceId + "&level=" + level,
        new RestResult(PanelResponse.class)
        {
          @Override
          public void postResult(Object tmpResult, Throwable error)
          {
            CommonResponse response = convertToCommonResponse((PanelResponse) tmpResult);

            if (null == response || !response.isSuccess())
            {
              PanelManager.getInstance().getCloudPanel().switchDimmer(deviceId, level, result);
            }
            else if (null != result)
            {
              result.postResult(response, null);
            }
          }
        }, getHttpHeader()
    );
  }

  /**
   * Builds a URL from the scheme, the current LAN panel IP and an action path. The IP is read on
   * every call, so a new address from the finder takes effect on the next request.
   */
  private String apiPanelCondPost()
  {
    return LAN_REQUEST_SCHEME + PanelManager.getInstance().getLanPanelInfo().getIp()
        + "/action/panelCondPost";
  }

  private String apiPanelCondGet()
  {
    return LAN_REQUEST_SCHEME + PanelManager.getInstance().getLanPanelInfo().getIp()
        + "/action/panelCondGet";
  }

  private String apiGetAreaGet()
  {
    return LAN_REQUEST_SCHEME + PanelManager.getInstance().getLanPanelInfo().getIp()
        + "/action/areaGet";
  }

  private String apiSwitchDimmerPost()
  {
    return LAN_REQUEST_SCHEME + PanelManager.getInstance().getLanPanelInfo().getIp()
        + "/action/deviceSwitchDimmerPost";
  }

  /**
   * Every LAN request sends "Authorization: Basic " followed by the stored panel_credential value,
   * which is used as stored without any encoding here.
   */
  private Map<String, String> getHttpHeader()
  {
    Map<String, String> userHeader = new HashMap<>();
    userHeader.put("Authorization",
            "Basic " + EasCfg.getUserCfg().readString("panel_credential", ""));
    return userHeader;
  }

  /**
   * Returns null when the area info or the panel info is missing, and callers treat that as
   * failure. Otherwise it always reports success and online, with exactly two AreaMode entries
   * numbered 1 and 2.
   */
  private GetArmModeResponse convertToArmModeResponse(final GetAreaInfo getAreaResult,
                                                      final GetAreaInfo getAreaResult2, final PanelCondGet panelInfo)
  {
    if (null == getAreaResult || null == panelInfo)
    {
      EasLogger.e(TAG, "convertToArmModeResponse, param is null" + " areaInfo = "
          + getAreaResult + ", panelInfo=" + panelInfo);
      return null;
    }

    GetArmModeResponse response = new GetArmModeResponse();
    response.setSuccess(true);

    // Example: if mode_a1 is "Home Arm 1", area 1 gets MODE_SLEEP_ARM (2). A string that matches
    // none of the three checked constants, "Home Arm 2" included, leaves the mode at AreaMode's
    // default.
    String state = panelInfo.getUpdates().getMode_a1();
    AreaMode area1 = new AreaMode();
    area1.setAreaNo(1);
    if (STATE_ARMED.equals(state))
    {
      area1.setMode(MODE_FULL_ARM);
    }
    else if (STATE_SLEEP_ARMED_1.equals(state))
    {
      area1.setMode(MODE_SLEEP_ARM);
    }
    else if (STATE_DISARMED.equals(state))
    {
      area1.setMode(MODE_DISARM);
    }

    state = panelInfo.getUpdates().getMode_a2();
    AreaMode area2 = new AreaMode();
    area2.setAreaNo(2);
    if (STATE_ARMED.equals(state))
    {
      area2.setMode(MODE_FULL_ARM);
    }
    else if (STATE_SLEEP_ARMED_1.equals(state))
    {
      area2.setMode(MODE_SLEEP_ARM);
    }
    else if (STATE_DISARMED.equals(state))
    {
      area2.setMode(MODE_DISARM);
    }

    // Exit delays come from the area form: exit_time_1 becomes the full-arm delay and exit_time_2
    // the sleep-arm delay, both stored as strings.
    if (null != getAreaResult)
    {
      area1.setFullArmExitDelay(String.valueOf(getAreaResult.getForms().getAreaform().getExit_time_1()));
      area1.setSleepArmExitDelay(String.valueOf(getAreaResult.getForms().getAreaform().getExit_time_2()));
    }

    if (null != getAreaResult2)
    {
      area2.setFullArmExitDelay(String.valueOf(getAreaResult2.getForms().getAreaform().getExit_time_1()));
      area2.setSleepArmExitDelay(String.valueOf(getAreaResult2.getForms().getAreaform().getExit_time_2()));
    }
    response.setOnline(1);
    ArrayList<AreaMode> modes = new ArrayList<>();
    modes.add(area1);
    modes.add(area2);
    response.setAreas(modes);

    return response;
  }

  /**
   * Posts a mode change to panelCondPost, then confirms it by reading the mode back with
   * getArmMode. The callback receives the merged result, with areas taken from the read-back.
   */
  private void setArmMode(int mode, int area, String pin, RestResult result)
  {
    final LanPanelInfo panelInfo = PanelManager.getInstance().getLanPanelInfo();

    // Only areas 1 and 2 are sent by number; any other area sends an empty value. Example:
    // disarming area 2 builds "area=2&mode=0&pin=<hash>&areaNo=2", while full-arming area 3 builds
    // "area=&mode=1".
    StringBuilder sb = new StringBuilder()
        .append("area=").append(area == 1 || area == 2 ? String.valueOf(area) : "")
        .append("&mode=").append(mode);

    // A PIN is sent only for disarm, and only when the LAN panel info is valid. It is hashed
    // together with the panel's MAC.
    if (mode == MODE_DISARM && panelInfo.isValid())
    {
      sb.append("&pin=").append(Util.hashPIN(panelInfo.getMac(), pin));

      if (area == 1 || area == 2)
      {
        sb.append("&areaNo=").append(area);
      }
    }

    RestApiCaller.callApi(RestApiCaller.Method.POST, apiPanelCondPost(), sb.toString(),
        new RestResult(PanelResponse.class)
        {
          @Override
          public void postResult(Object result1, Throwable error)
          {
            final PanelResponse tmpPanelCondPostResult = (PanelResponse) result1;

            // With no reply from the panel, failure is reported at once and no read-back is made.
            if (null == tmpPanelCondPostResult && null != result)
            {
              result.postResult(convertToSetArmModeResponse(null, null), null);
              return;
            }

            // This read-back can itself be answered by the cloud panel if the LAN read fails. Its
            // response is then used as the areas of the result.
            getArmMode(new RestResult(GetArmModeResponse.class)
            {
              @Override
              public void postResult(Object result1, Throwable error)
              {
                final GetArmModeResponse tmpGetArmModeResult = (GetArmModeResponse) result1;

                if (null != result)
                {
                  final SetArmModeResponse armResult = convertToSetArmModeResponse(
                      tmpPanelCondPostResult, tmpGetArmModeResult);
                  result.postResult(armResult, error);
                }
              }
            });
          }
        }, getHttpHeader());
  }

  /**
   * Success requires both a successful panel reply and a successful read-back. Either failure
   * gives error code 1001 with "general error" and no areas.
   */
  private SetArmModeResponse convertToSetArmModeResponse(final PanelResponse result,
                                                         final GetArmModeResponse tmpGetArmModeResult)
  {
    SetArmModeResponse response = new SetArmModeResponse();
    if (null == result || !result.isSuccess())
    {
      response.setSuccess(false);
      response.setErrorCode(1001);
      response.setErrorMessage("general error");
    }
    else if (null == tmpGetArmModeResult || !tmpGetArmModeResult.isSuccess())
    {
      response.setSuccess(false);
      response.setErrorCode(1001);
      response.setErrorMessage("general error");
    }
    else
    {
      response.setSuccess(true);
      response.setAreas(tmpGetArmModeResult.getAreas());
    }

    return response;
  }

  /**
   * A null reply gives 1001 with "general error". A panel-reported failure also gives 1001, but
   * carries the panel's own message.
   */
  private CommonResponse convertToCommonResponse(PanelResponse result)
  {
    CommonResponse response = new CommonResponse();

    if (null == result)
    {
      response.setSuccess(false);
      response.setErrorMessage("general error");
      response.setErrorCode(1001);
    }
    else if (result.isSuccess())
    {
      response.setSuccess(true);
    }
    else
    {
      response.setSuccess(false);
      response.setErrorCode(1001);
      response.setErrorMessage(result.getMessage());
    }

    return response;
  }

  @Override
  public boolean isInLan()
  {
    return true;
  }
}
