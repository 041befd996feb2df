/*
 * A process-wide singleton that chooses which Panel implementation serves a request, cloud or LAN,
 * from the stored network preference, the LAN panel's validity and Wi-Fi state. It also receives
 * LanFinderService broadcasts that update the LAN panel's IP and MAC, which PanelInLan reads to
 * build its URLs. startPanelFinderService and stopPanelFinderService pair up the receiver
 * registration, the finder job and the service binding, and are guarded by a flag. The cloud panel
 * list is cached as JSON in the user config under "panel_list" and refreshed by downloadPanelList.
 */
package com.veltemex.eas.android.panel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CloudPanelInfo;
import com.veltemex.eas.android.rest.entity.GetPanelListResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelManager extends BroadcastReceiver
{
  private static final String TAG = "PanelManager";

  /**
   * Values stored under "network_type". Any value other than CLOUD_NETWORK and LAN_NETWORK is
   * treated like AUTO.
   */
  public static final int CLOUD_NETWORK = 1;
  public static final int LAN_NETWORK   = 2;
  public static final int AUTO          = 3;

  /**
   * Created lazily on first use of getInstance, which does no locking.
   */
  private static PanelManager sInstance = null;

  public static PanelManager getInstance()
  {
    if (null == sInstance)
    {
      sInstance = new PanelManager();
    }

    return sInstance;
  }

  /**
   * Keeps the binder handed over by LanFinderService so getPanelInfo and stopPanelFinderService
   * can reach the running finder.
   */
  private ServiceConnection mConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
      mPanelFinderService = (LanFinderService.PanelFinderBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {

    }
  };

  private LanFinderService.PanelFinderBinder mPanelFinderService;

  /**
   * Returns AUTO when no preference has been written.
   */
  public int getConnectionType()
  {
    return EasCfg.getUserCfg().readInt("network_type", AUTO);
  }

  public void setConnectionType(int networkType)
  {
    EasCfg.getUserCfg().writeInt("network_type", networkType).apply();
  }

  /**
   * @return an available panel based on user's preference
   */
  public Panel getAvailablePanel()
  {
    // LAN_NETWORK and AUTO pick the panel the same way: the LAN panel only when its info is valid
    // and Wi-Fi is on, otherwise the cloud panel.
    switch (getConnectionType())
    {
      case CLOUD_NETWORK:
        return mCloudPanel;
      case LAN_NETWORK:
        if (mLanPanelInfo.isValid() && Util.isWifiEnabled())
        {
          return mLanPanel;
        }
        else
        {
          return mCloudPanel;
        }
      case AUTO:
      default:
        if (mLanPanelInfo.isValid() && Util.isWifiEnabled())
        {
          return mLanPanel;
        }
        else
        {
          return mCloudPanel;
        }
    }
  }

  public synchronized LanPanelInfo getLanPanelInfo()
  {
    return mLanPanelInfo;
  }

  public Panel getCloudPanel()
  {
    return mCloudPanel;
  }

  public Panel getLanPanelAccess()
  {
    return mLanPanel;
  }

  /**
   * Clears the shared LanPanelInfo in place, so PanelInLan sees the cleared values from then on.
   */
  public void resetLanPanelInfo()
  {
    mLanPanelInfo.clear();
  }

  /**
   * Commands added by sendCommand; this class only appends to it.
   */
  List<PanelCommand> mPanelCommandQueue = new LinkedList<>();
  /**
   * In-memory copy of the cached panel list, loaded from storage the first time downloadPanelList
   * needs it.
   */
  List<CloudPanelInfo> mPanelList;

  private PanelInCloud mCloudPanel = new PanelInCloud();
  private PanelInLan mLanPanel = new PanelInLan();

  private LanPanelInfo mLanPanelInfo = new LanPanelInfo();

  /**
   * Called for each finder broadcast. A missing extra comes back as null from getStringExtra and
   * is still passed to the setters.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String mac = intent.getStringExtra("mac_address");
    String ip = intent.getStringExtra("ip_address");
    mLanPanelInfo.setIp(ip);
    mLanPanelInfo.setMac(mac);
  }

  private static final int FINDER_JOB_ID = 1000;
  /**
   * Set by startPanelFinderService and cleared by stopPanelFinderService. Repeated starts or stops
   * do nothing, and unregistering or unbinding is tried only after a start.
   */
  private boolean mFinderStarted;

  public synchronized void startPanelFinderService()
  {
    if (mFinderStarted)
    {
      return;
    }
    mFinderStarted = true;
    Context context = EasApplication.getInstance();
    // LanFinderService reports the panel it finds with this app-local broadcast.
    IntentFilter filter = new IntentFilter(LanFinderService.BROADCAST_ACTION);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      // Before Android 13 only holders of this app's signature permission may send to it.
      context.registerReceiver(this, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
    // The receiver is registered before the finder job is queued, so a result broadcast soon after
    // the job starts already has a receiver.
    LanFinderService.enqueueWork(context, LanFinderService.class, FINDER_JOB_ID, new Intent());
    bindPanelFinderService();
  }

  public synchronized void stopPanelFinderService()
  {
    if (!mFinderStarted)
    {
      return;
    }
    mFinderStarted = false;
    Context context = EasApplication.getInstance();
    // The finder is stopped through its binder only if the connection has been made. The binder is
    // then dropped so getPanelInfo returns null.
    if (mPanelFinderService != null)
    {
      mPanelFinderService.stop();
      mPanelFinderService = null;
    }
    context.unbindService(mConnection);
    context.unregisterReceiver(this);
  }

  private void bindPanelFinderService()
  {
    Context context = EasApplication.getInstance();
    // The action tells this binding from the job scheduler's (LanFinderService.onBind).
    context.bindService(new Intent(LanFinderService.BROADCAST_ACTION).setClass(context, LanFinderService.class), mConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Returns null until the service connection delivers the binder, and again after a stop.
   */
  public LanPanelInfo getPanelInfo()
  {
    return mPanelFinderService != null ? mPanelFinderService.getPanelInfo() : null;
  }

  /**
   * Always returns true. Access to the queue is serialized through this synchronized method.
   */
  public synchronized boolean sendCommand(final PanelCommand command)
  {
    mPanelCommandQueue.add(command);
    return true;
  }

  /**
   * Counts the stored list and makes no network request. No stored list counts as a single panel.
   */
  public boolean hasMultiPanel()
  {
    List<CloudPanelInfo> panelInfos = loadLocalPanelList();

    if (null != panelInfos)
    {
      return panelInfos.size() > 1;
    }

    return false;
  }

  /**
   * Uses the stored "active_panel" id when it matches a stored panel. Otherwise the first panel is
   * used and its id is saved. Example: a stored id of 7 with panels 3 and 5 returns panel 3 and
   * writes 3.
   */
  public CloudPanelInfo getActivePanel()
  {
    List<CloudPanelInfo> panelInfos = loadLocalPanelList();
    if (null == panelInfos || panelInfos.isEmpty())
    {
      return null;
    }

    CloudPanelInfo activePanel = null;
    boolean hasActivePanel = false;
    int activePanelId = EasCfg.getUserCfg().readInt("active_panel", -1);

    if (activePanelId != -1)
    {
      for (CloudPanelInfo panel : panelInfos)
      {
        if (panel.getPanelId() == activePanelId)
        {
          hasActivePanel = true;
          activePanel = panel;
          break;
        }
      }
    }

    // select the first panel if there is no active panel
    if (!hasActivePanel)
    {
      activePanel = panelInfos.get(0);
      EasCfg.getUserCfg().writeInt("active_panel",
          activePanel.getPanelId()).apply();
    }


    return activePanel;
  }

  /**
   * Posts the access token to the cloud panel-list endpoint. Without a user config it returns at
   * once and never calls the listener; otherwise the listener is called on every outcome,
   * including connection failure.
   */
  public void downloadPanelList(final RestResult listener)
  {
    if (EasCfg.getUserCfg() == null)
    {
      return;
    }

    JSONObject jo = new JSONObject();

    try
    {
      jo.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
    }
    catch (JSONException e)
    {
      //empty
    }
    RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getPanelList(), jo,
        new RestResult(GetPanelListResponse.class)
        {
          @Override
          public void postResult(Object result1, Throwable error)
          {
            GetPanelListResponse response = (GetPanelListResponse) result1;
            if (null != response)
            {
              if (response.isSuccess())
              {
                // A successful reply with no panels logs the user out and opens the login screen
                // on a new task, clearing the activities above it.
                if (response.getPanels() == null
                    || response.getPanels().isEmpty())
                {
                  Util.logout();
                  Intent loginIntent = new Intent(EasApplication.getInstance(), LoginActivity.class);
                  loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_NEW_TASK);
                  EasApplication.getInstance().startActivity(loginIntent);
                  ToastUtil.showToast(EasApplication.getInstance().getString(R.string.no_panel_attached));
                  EasLogger.e(TAG, "there is no panel attached under current user, force user to logout");
                  if (null != listener)
                  {
                    listener.postResult(result1, error);
                  }
                  return;
                }
                
                if (mPanelList == null)
                {
                  mPanelList = loadLocalPanelList();
                }

                // The server's selected panel overrides the locally stored active panel.
                if (EasCfg.getUserCfg().readInt("active_panel", -1)
                    != response.getSelectedPanelId())
                {
                  EasCfg.getUserCfg().writeInt("active_panel",
                      response.getSelectedPanelId()).apply();
                }
                // The panel list and the "has_new_panel" flag are rewritten only when the lists
                // differ. A null cached list always counts as different, so the first download
                // always writes.
                if (!PanelManager.this.equals(mPanelList, response.getPanels()))
                {
                  EasCfg.getUserCfg().writeString("panel_list",
                      response.toJsonString()
                  ).writeBoolean("has_new_panel", response.getPanels().size() > 1).apply();
                  mPanelList = response.getPanels();
                }
              }
              else
              {
                EasLogger.e(TAG, "GetPanelList() error. " + response.getErrorMessage());
              }
            }
            else
            {
              EasLogger.e(TAG, "GetPanelList() connection failure");
            }

            if (null != listener)
            {
              listener.postResult(result1, error);
            }
          }
        });
  }

  private List<CloudPanelInfo> loadLocalPanelList()
  {
    if (EasCfg.getUserCfg() == null)
    {
      return null;
    }

    GetPanelListResponse response = GetPanelListResponse.fromJson(
        EasCfg.getUserCfg().readString("panel_list", ""));

    return null != response ? response.getPanels() : null;
  }

  /**
   * Compares lists regardless of order. Each panel in the first list needs a panel in the second
   * with the same id, hasPIN value, area count and name. A null list on either side gives false,
   * even when both are null.
   */
  public boolean equals(List<CloudPanelInfo> panelList1, List<CloudPanelInfo> panelList2)
  {
    if (null == panelList1 || null == panelList2)
    {
      return false;
    }

    if (panelList1.size() != panelList2.size())
    {
      return false;
    }

    for (CloudPanelInfo panel1 : panelList1)
    {
      boolean foundTheSame = false;

      for (CloudPanelInfo panel2 : panelList2)
      {
        if (panel1.getPanelId() == panel2.getPanelId()
            && panel1.getHasPIN().equals(panel2.getHasPIN())
            && panel1.getAreas().size() == panel2.getAreas().size()
            && panel1.getPanelName().equals(panel2.getPanelName()))
        {
          foundTheSame = true;
        }
      }

      if (!foundTheSame)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Builds "list={", then each entry's toString on a new line, then "}", and returns "null" for a
   * null list.
   */
  private String debugCloudPanelListToString(List<CloudPanelInfo> list)
  {
    if (null == list)
    {
      return "null";
    }

    StringBuilder sb = new StringBuilder("list={");

    for (CloudPanelInfo info : list)
    {
      sb.append("\n").append(info.toString());
    }

    sb.append("}");

    return sb.toString();
  }
}
