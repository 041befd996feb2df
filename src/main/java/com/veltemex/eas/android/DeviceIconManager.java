/*
 * Keeps the catalogue of device icon names, a tag index for searching them, and the icon images,
 * loading each from downloaded copies in the app's files folder before falling back to bundled
 * assets. The single instance is built on first use: it reads the name list, starts downloads for
 * any icon without a PNG, and refreshes the name list from the server. Each finished icon download
 * bumps a shared counter and posts DeviceIconDownloadEvent, and when the counter reaches the batch
 * size the tag index is fetched. search() fills one shared result list, and getCount, getFileName
 * and getDrawable(int) all index into that list.
 */
package com.veltemex.eas.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.util.DownloadFileFromURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIconManager
{
	private static final String TAG = DeviceIconManager.class.getSimpleName();

	private static final String ICON_FOLDER = "device_icon";
	private static final String ICON_FILE_EXTENSION = ".png";

	private static final String ICON2TAG_FILE = "icon2tag.json";
	private static final String TAG2ICON_FILE = "tag2icon.json";

	/**
	 * Created lazily by getInstance; every caller shares it.
	 */
	private static DeviceIconManager sInstance;

	/**
	 * Cache of decoded icons keyed by file name without extension; only successful loads are
	 * stored, so a missing icon is retried on each request.
	 */
	private Map<String, Drawable> mDrawableMap = new HashMap<>();

	/**
	 * Maps a tag to a JSON array of icon names; search() matches tags by prefix and collects those
	 * names.
	 */
	private JSONObject mTag2IconMapping;

	/**
	 * Every key of the icon list JSON, in the order its iterator returned them; search() and
	 * reset() rebuild results from it.
	 */
	private List<String> mFullFileList;
	/**
	 * The list search() last produced; positions passed to getFileName and getDrawable(int) refer
	 * to this list.
	 */
	private List<String> mSearchResult;

	/**
	 * The batch from the latest downloadIcons call; its size is the target downloadCounter must
	 * reach.
	 */
	private List<String> mDownloadIconList;
	/**
	 * Counts finished downloads in the current batch, failures included, because every completion
	 * calls iconDownloaded.
	 */
	private int downloadCounter;
	private LinkedList<String> mMissingIconList = new LinkedList<>();

	public synchronized static DeviceIconManager getInstance()
	{
		// The list must exist before load(), since load() appends every icon name to it.
		if (sInstance == null)
		{
			sInstance = new DeviceIconManager();
			sInstance.mFullFileList = new ArrayList<>();
			sInstance.load();
		}
		return sInstance;
	}

	private void load()
	{
		//Load icon list json file, either from the one downloaded from web, or from the one in the assets folder
		JSONObject appDownloadJsonFile = loadJsonFromFile(EasApplication.getInstance().getFilesDir() + "/" + ICON_FOLDER + "/" + ICON2TAG_FILE);
		// A downloaded icon2tag.json is preferred; the bundled asset is the fallback when the file
		// is missing, unreadable or not valid JSON.
		JSONObject iconJsonFile = (appDownloadJsonFile == null ? loadJsonFromAsset(ICON2TAG_FILE) : appDownloadJsonFile);

		// Load full list of icon file names
		Iterator<String> it = iconJsonFile.keys();
		while (it.hasNext())
		{
			mFullFileList.add(it.next());
		}
		// A separate copy, so clearing search results never empties the full list.
		mSearchResult = new LinkedList<>(mFullFileList);


		//Check out missing icons and start downloading
		List<String> missingIcons = getMissingIcons(iconJsonFile);
		if (missingIcons != null && !missingIcons.isEmpty())
		{
			// The icon downloads use the list just loaded; the fresh list fetched next can start a
			// second batch once it arrives.
			downloadIcons(missingIcons);
		}

		//Also download the up-to-date json file
		downloadIconList();


		// Load search index file
		JSONObject downloadJsonIndexFile = loadJsonFromFile(EasApplication.getInstance().getFilesDir() + "/" + ICON_FOLDER + "/" + TAG2ICON_FILE);
		if (downloadJsonIndexFile != null)
		{
			mTag2IconMapping = downloadJsonIndexFile;
		}
		else
		{
			mTag2IconMapping = loadJsonFromAsset(TAG2ICON_FILE);
		}


		// Drops cached drawables so icons are decoded again from whatever files now exist.
		mDrawableMap.clear();
	}


	/**
	 * Returns null for an empty path, a file that doesn't exist, a read error or bad JSON; callers
	 * treat null as "use the other source".
	 */
	private JSONObject loadJsonFromFile(String filePath)
	{
		if (!TextUtils.isEmpty(filePath))
		{
			File file = new File(filePath);
			if (file.exists())
			{
				final StringBuilder builder = new StringBuilder();
				BufferedReader reader = null;
				try
				{
					reader = new BufferedReader(new FileReader(file));
					String line;
					while ((line = reader.readLine()) != null)
					{
						// Lines are joined with '\n' because readLine strips line endings; JSON
						// parsing doesn't depend on them.
						builder.append(line).append('\n');
					}
					JSONObject json = new JSONObject(builder.toString());
					return json;
				}
				catch (IOException e)
				{
					EasLogger.e(TAG, "loadJson failed - IO failure: " + filePath + "\n" + e.toString());
				}
				catch (JSONException e)
				{
					EasLogger.e(TAG, "loadJson failed - invalid json format: " + filePath + "\n" + e.toString());
				}
				finally
				{
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (Exception ignore)
						{
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * An icon counts as present when "<name>.png" is in the assets icon folder or in the
	 * downloaded icon folder; for key "door" that means "door.png". Names with neither are
	 * returned in key order.
	 */
	private List<String> getMissingIcons(JSONObject jsonIconFiles)
	{
		LinkedList<String> missingIconsList = new LinkedList<>();

		String[] assetFiles = null;
		String[] downloadFiles = null;
		try
		{
			assetFiles = EasApplication.getInstance().getAssets().list(ICON_FOLDER);
		}
		catch (IOException e)
		{
			EasLogger.e(TAG, "getMissingIcon() get icon list from asset folder fails. " + e.toString());
		}
		File folder = new File(EasApplication.getInstance().getFilesDir().getAbsoluteFile() + "/" + ICON_FOLDER);
		if (folder.exists())
		{
			// Stays null when the folder doesn't exist yet, as before the first download, so only
			// assets are checked.
			downloadFiles = folder.list();
		}

		// Check out whether each icon has got the corresponding png file
		Iterator<String> it = jsonIconFiles.keys();
		while (it.hasNext())
		{
			String fileName = it.next();
			boolean downloaded = false;

			// search from the assets folder
			if (assetFiles != null)
			{
				for (String iconName : assetFiles)
				{
					if (iconName.equals(fileName + ICON_FILE_EXTENSION))
					{
						downloaded = true;
						break;
					}
				}
			}

			// search from the downloaded folder
			if (!downloaded && downloadFiles != null)
			{
				for (String iconName : downloadFiles)
				{
					if (iconName.equals(fileName + ICON_FILE_EXTENSION))
					{
						downloaded = true;
						break;
					}
				}
			}

			if (!downloaded)
			{
				EasLogger.i(TAG, "new device icon found: " + fileName);
				missingIconsList.add(fileName);
			}
		}

		return missingIconsList;
	}

	/**
	 * Fetches the current icon list into the files folder, overwriting the old copy; on success it
	 * parses the file and downloads any icons it names that have no PNG yet.
	 */
	private void downloadIconList()
	{
		final String targetFileName = EasApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + ICON_FOLDER + "/" + ICON2TAG_FILE;
		new DownloadFileFromURL().execute(RestApiManager.getInstance().getDeviceIconList(),
				targetFileName,
				new DownloadFileFromURL.ResultListener()
				{
					@Override
					public void onComplete(boolean successful)
					{
						if (successful)
						{
							EasLogger.i(TAG, "download device icon list successful");
							JSONObject iconJsonFile = loadJsonFromFile(targetFileName);
							if (iconJsonFile != null)
							{
								List<String> missingIcons = getMissingIcons(iconJsonFile);
								// downloadIcons resets the shared counter and batch, so this batch
								// replaces any batch started earlier from load().
								downloadIcons(missingIcons);
							}
						}
						else
						{
							EasLogger.e(TAG, "download device icon list failed");
						}
					}
				});
	}

	/**
	 * Synchronized so completions arriving together can't lose an increment. The event is posted
	 * for every icon, successful or not, so listeners can redraw as files arrive. With a batch of
	 * 3, the index download starts on the third completion.
	 */
	private synchronized void iconDownloaded()
	{
		downloadCounter++;

		EventBus.getDefault().post(new DeviceIconDownloadEvent());

		if (downloadCounter == mDownloadIconList.size())
		{
			EasLogger.i(TAG, "all missing icons are downloaded!");
			downloadSearchIndex();
		}
	}

	/**
	 * Starts one download per name into "<filesDir>/device_icon/<name>.png". With an empty list no
	 * download starts, so iconDownloaded never runs and the index download isn't reached through
	 * this path.
	 */
	private void downloadIcons(List<String> iconList)
	{
		EasLogger.i(TAG, "start downloading icons");
		downloadCounter = 0;

		mDownloadIconList = new ArrayList<>(iconList);

		// Download icons individually
		for (final String file : iconList)
		{
			String targetFileName = EasApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + ICON_FOLDER + "/" + file + ICON_FILE_EXTENSION;
			String url = RestApiManager.getInstance().getIconGrey(file);
			new DownloadFileFromURL().execute(url,
					targetFileName,
					new DownloadFileFromURL.ResultListener()
					{
						@Override
						public void onComplete(boolean successful)
						{
							iconDownloaded();
						}
					});
		}
	}

	/**
	 * On success the new tag index replaces the one in memory and an event is posted so open
	 * search views can refresh; on failure the current index stays.
	 */
	private void downloadSearchIndex()
	{
		final String targetFileName = EasApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + ICON_FOLDER + "/" + TAG2ICON_FILE;
		new DownloadFileFromURL().execute(RestApiManager.getInstance().getDeviceIconTagIndex(),
				targetFileName,
				new DownloadFileFromURL.ResultListener()
				{
					@Override
					public void onComplete(boolean successful)
					{
						if (successful)
						{
							EasLogger.i(TAG, "download device tag to icon mapping successful");
							JSONObject iconJsonFile = loadJsonFromFile(targetFileName);
							if (iconJsonFile != null)
							{
								mTag2IconMapping = iconJsonFile;
								EventBus.getDefault().post(new DeviceIconDownloadEvent());
							}
						}
						else
						{
							EasLogger.e(TAG, "download device tag to icon mapping failed");
						}
					}
				});
	}


	/**
	 * An empty or null key resets results to the full list. Otherwise every tag that starts with
	 * the key, ignoring case, adds its icon names once each: key "do" matches "Door" and "dog" and
	 * yields their combined names without repeats. The returned list is the shared result list
	 * itself.
	 */
	public List<String> search(String key)
	{
		if (TextUtils.isEmpty(key))
		{
			mSearchResult = new LinkedList<>(mFullFileList);
			return mSearchResult;
		}

		// search index, tag2icon.json
		if (mTag2IconMapping == null)
		{
			// Used only when no index is in memory yet; this reads the bundled asset, not a
			// downloaded index.
			mTag2IconMapping = loadJsonFromAsset(TAG2ICON_FILE);
		}

		mSearchResult.clear();
		Iterator<String> it = mTag2IconMapping.keys();
		while (it.hasNext())
		{
			String tag = it.next();

			if (tag.toLowerCase().startsWith(key.toLowerCase()))
			{
				try
				{
					JSONArray array = mTag2IconMapping.getJSONArray(tag);
					for (int i = 0; i < array.length(); i++)
					{
						// A JSONException from a non-array tag value is caught below and that tag
						// is skipped; the remaining tags are still searched.
						String fileName = (String) array.get(i);
						if (!mSearchResult.contains(fileName))
						{
							mSearchResult.add(fileName);
						}
					}
				}
				catch (JSONException e)
				{
					EasLogger.e(TAG, "get file name failed" + e.toString());
				}
			}
		}

		return mSearchResult;
	}

	/**
	 * Returns null if the asset can't be opened or parsed, after logging which step failed.
	 */
	private JSONObject loadJsonFromAsset(String filename)
	{
		try
		{
			final String json = convertStreamToString(EasApplication.getInstance().getAssets().open(filename));

			JSONObject jsonObj = new JSONObject(json);
			return jsonObj;
		}
		catch (IOException e)
		{
			EasLogger.e(TAG, "read json file from asset failed: " + filename + "\n" + e.toString());
		}
		catch (JSONException e)
		{
			EasLogger.e(TAG, "parse json file from asset failed: " + filename + "\n" + e.toString());
		}

		return null;
	}

	/**
	 * A read error is printed and whatever was read so far is returned; the stream is always
	 * closed here.
	 */
	private String convertStreamToString(InputStream inputStream)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder builder = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				builder.append(line).append('\n');
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	public int getCount()
	{
		return mSearchResult.size();
	}

	public String getFileName(int position)
	{
		if (position >= 0 && position < mSearchResult.size())
		{
			return mSearchResult.get(position);
		}

		// cannot find file name according to index
		return null;
	}

	/**
	 * Looks in bundled assets first and then in the downloaded folder, so a bundled icon wins over
	 * a downloaded file with the same name.
	 */
	public Drawable getDrawable(String fileName)
	{
		if (TextUtils.isEmpty(fileName)) return null;

		if (mDrawableMap.containsKey(fileName))
		{
			return mDrawableMap.get(fileName);
		}
		else
		{
			Drawable drawable = loadDrawableFromAssets(ICON_FOLDER + "/" + fileName + ICON_FILE_EXTENSION);
			if (drawable == null)
			{
				drawable = loadDrawableFromFile(EasApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + ICON_FOLDER + "/" + fileName + ICON_FILE_EXTENSION);
			}

			if (drawable != null)
			{
				mDrawableMap.put(fileName, drawable);
			}
			else
			{
				EasLogger.e(TAG, "couldn't get drawable for " + fileName);
			}
			return drawable;
		}
	}

	/**
	 * Same lookup as getDrawable(String) for the name at that position in the current search
	 * results; an out-of-range position gives null.
	 */
	public Drawable getDrawable(int position)
	{
		if (position >= 0 && position < mSearchResult.size())
		{
			String fileName = mSearchResult.get(position);
			if (mDrawableMap.containsKey(fileName))
			{
				return mDrawableMap.get(fileName);
			}
			else
			{
				Drawable drawable = loadDrawableFromAssets(ICON_FOLDER + "/" + fileName + ICON_FILE_EXTENSION);
				if (drawable == null)
				{
					drawable = loadDrawableFromFile(EasApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + ICON_FOLDER + "/" + fileName + ICON_FILE_EXTENSION);
				}

				if (drawable != null)
				{
					mDrawableMap.put(fileName, drawable);
				}
				else
				{
					EasLogger.e(TAG, "couldn't get drawable for " + fileName);
				}
				return drawable;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Any failure to open or decode gives null so the caller can try the downloaded folder next.
	 */
	private Drawable loadDrawableFromAssets(String filePath)
	{
		Context context = EasApplication.getInstance();
		InputStream ims = null;
		try
		{
			ims = context.getAssets().open(filePath);
			Drawable d = Drawable.createFromStream(ims, null);
			return d;
		}
		catch (Exception ignore)
		{
			return null;
		}
		finally
		{
			if (ims != null)
			{
				try
				{
					ims.close();
				}
				catch (Exception ignore)
				{
				}
			}
		}
	}

	private Drawable loadDrawableFromFile(String filePath)
	{
		Drawable drawable = Drawable.createFromPath(filePath);
		if (drawable == null)
		{
			EasLogger.e(TAG, "loadDrawableFromFile() failed. - " + filePath);
		}

		return drawable;
	}

	/**
	 * Restores the full list as a fresh copy, as an empty search does, without reloading anything.
	 */
	public void reset()
	{
		mSearchResult = new LinkedList<>(mFullFileList);
	}


	/**
	 * Marker event posted through the default EventBus after each icon download and after a new
	 * tag index is loaded.
	 */
	public class DeviceIconDownloadEvent
	{

	}
}
