package sina.mobile.tianqitonghd.cache;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.async.HttpUtil;
import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.async.RequestParams;
import sina.mobile.tianqitonghd.async.RequestTask;
import sina.mobile.tianqitonghd.async.ResponseData;
import sina.mobile.tianqitonghd.async.ResultListener;
import sina.mobile.tianqitonghd.database.WeatherDatabase;
import sina.mobile.tianqitonghd.cache.parser.HistoryParser;
import sina.mobile.tianqitonghd.cache.parser.LifedexParser;
import sina.mobile.tianqitonghd.cache.parser.PollutantParser;
import sina.mobile.tianqitonghd.cache.parser.WarningParser;
import sina.mobile.tianqitonghd.cache.parser.WeatherParser;

/**
 * Singleton cache of per-city weather keyed by city name. It is also the result listener for every
 * request it starts, and it fans results out to five listener lists on the main thread.
 */
public final class WeatherManager implements ResultListener
{
    /**
     * Eagerly created, so getInstance never returns null.
     */
    private static final WeatherManager INSTANCE = new WeatherManager();
    /**
     * Maps city name to WeatherData. setCities may swap the whole map, so callers holding the old
     * map stop seeing updates.
     */
    private HashMap cities = new HashMap();
    /**
     * The listener lists are touched only from tasks posted to the main-looper handler, which
     * keeps add, remove and iteration on one thread.
     */
    ArrayList<WeatherSwitchListener> updateListeners = new ArrayList();
    ArrayList<WeatherUpdateListener> historyListeners = new ArrayList();
    ArrayList<WeatherRefreshListener> currentWeatherListeners = new ArrayList();
    ArrayList<WeatherObserver> airQualityListeners = new ArrayList();
    ArrayList<WeatherLoadListener> warningListeners = new ArrayList();
    /**
     * Bound to the main looper, so every posted listener task runs on the UI thread whatever
     * thread called in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private WeatherManager()
    {
    }

    public static WeatherManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Posts a switch notification for this city to updateListeners. The listeners run later on the
     * main thread, not inside this call.
     */
    private void dispatchUpdate(WeatherData paramWeatherData)
    {
        synchronized (updateListeners)
        {
            handler.post(new NotifyUpdateListenersTask(this, paramWeatherData));
            return;
        }
    }

    public final WeatherData getCity(String paramString)
    {
        return (WeatherData)cities.get(paramString);
    }

    /**
     * A null map is ignored and the current cache is kept.
     */
    public final void setCities(HashMap paramHashMap)
    {
        if (paramHashMap != null)
            cities = paramHashMap;
    }

    /**
     * Registration is posted rather than applied at once, so a listener added during a dispatch is
     * not called for that dispatch. Note that this one goes into warningListeners.
     */
    public final void addHistoryListener(WeatherLoadListener paramWeatherLoadListener)
    {
        handler.post(new AddLoadListenerTask(this, paramWeatherLoadListener));
    }

    public final void addCurrentWeatherListener(WeatherUpdateListener paramWeatherUpdateListener)
    {
        handler.post(new AddCurrentWeatherListenerTask(this, paramWeatherUpdateListener));
    }

    public final void addAirQualityListener(WeatherRefreshListener paramWeatherRefreshListener)
    {
        handler.post(new AddAirQualityListenerTask(this, paramWeatherRefreshListener));
    }

    public final void addWarningListener(WeatherObserver paramWeatherObserver)
    {
        handler.post(new AddObserverTask(this, paramWeatherObserver));
    }

    public final void addUpdateListener(WeatherSwitchListener paramWeatherSwitchListener)
    {
        handler.post(new AddUpdateListenerTask(this, paramWeatherSwitchListener));
    }

    /**
     * Handles every request result, routed by the extra_action tag: 0 base weather, 1 life index,
     * 2 warnings, 3 air quality, 4 history. After each result, the city is saved and broadcast
     * once all its loaded flags are set.
     */
    @Override
    public final void onResult(ResponseData paramResponseData)
    {
        if ((paramResponseData == null) || (paramResponseData.getTask() == null))
            return;
        RequestTask localRequestTask = (RequestTask)paramResponseData.getTask();
        // Every task built here sets extra_action and extra_city, so a task without them would
        // throw here.
        int i = ((Integer)localRequestTask.get("extra_action")).intValue();
        String str = (String)localRequestTask.get("extra_city");
        switch (i)
        {
        case 0:
        {
            Object localObject3 = paramResponseData.getData();
            if ((localObject3 != null) && ((localObject3 instanceof WeatherData)))
            {
                WeatherData localWeatherData5 = (WeatherData)localObject3;
                // On a refresh, life index and air quality from the earlier data are carried over,
                // so the screen keeps them until the follow-up requests answer. Only item17 and
                // item18 are taken from the new response.
                if (cities.containsKey(str))
                {
                    // 保留原有的生活指数和空气质量
                    WeatherData localObject4 = (WeatherData)cities.get(str);
                    LifeIndex localLifeIndex1 = localObject4.getLifeIndex();
                    LifeIndex localLifeIndex2 = localWeatherData5.getLifeIndex();

                    localLifeIndex1.setCar(localLifeIndex2.getCar());
                    localLifeIndex1.setCar2(localLifeIndex2.getCar2());
                    localWeatherData5.setLifeIndex(localLifeIndex1);
                    localWeatherData5.setAirQuality(localObject4.getAirQuality());
                }
                // Mark loaded and publish before the follow-up requests start, so listeners see
                // the base data at once.
                localWeatherData5.markCurrentLoaded();
                cities.put(str, localWeatherData5);
                dispatchUpdate(localWeatherData5);

                StringBuilder localStringBuilder = new StringBuilder("http://api.weather.example/app/lifedex/lifedex.php");
                localStringBuilder.append("?city=").append(str);
                localStringBuilder.append("&day=0");
                RequestTask localRequestTask1 = new RequestTask(new LifedexParser());
                localRequestTask1.setListener(this);
                localRequestTask1.put("extra_city", str);
                localRequestTask1.put("extra_action", Integer.valueOf(1));
                RequestParams localRequestParams = new RequestParams();
                localRequestParams.put("url", HttpUtil.appendCommonParams(localStringBuilder.toString()));
                localRequestTask1.execute(new RequestParams[] { localRequestParams });

                StringBuilder localStringBuilder1 = new StringBuilder("http://api.weather.example/app/airpi.php");
                localStringBuilder1.append("?citycode=").append(str);
                RequestTask localRequestTask2 = new RequestTask(new PollutantParser());
                localRequestTask2.setListener(this);
                localRequestTask2.put("extra_city", str);
                localRequestTask2.put("extra_action", Integer.valueOf(3));
                RequestParams localRequestParams1 = new RequestParams();
                localRequestParams1.put("url", HttpUtil.appendCommonParams(localStringBuilder1.toString()));
                localRequestTask2.execute(new RequestParams[] { localRequestParams1 });

                // The warning request runs only if the base data lists alerts. Otherwise the flag
                // it would set is marked right away, so isFullyLoaded can still become true.
                if ((localWeatherData5.getAlerts() != null) && (!localWeatherData5.getAlerts().isEmpty()))
                {
                    StringBuilder localStringBuilder2 = new StringBuilder("http://api.weather.example/app/warning.php");
                    localStringBuilder2.append("?city=").append(str);
                    RequestTask localRequestTask3 = new RequestTask(new WarningParser());
                    localRequestTask3.setListener(this);
                    localRequestTask3.put("extra_city", str);
                    localRequestTask3.put("extra_action", Integer.valueOf(2));
                    RequestParams localRequestParams2 = new RequestParams();
                    localRequestParams2.put("url", HttpUtil.appendCommonParams(localStringBuilder2.toString()));
                    localRequestTask3.execute(new RequestParams[] { localRequestParams2 });
                }else {
                    localWeatherData5.markTodayLoaded();
                }

                // The history request runs only when today's forecast is missing. When it is
                // present, the flag that case 4 would set is marked right away.
                if (localWeatherData5.getToday() == null)
                {
                    StringBuilder localStringBuilder3 = new StringBuilder("http://api.weather.example/app/history.php");
                    localStringBuilder3.append("?city=").append(str);
                    localStringBuilder3.append("&day=7");
                    RequestTask localRequestTask4 = new RequestTask(new HistoryParser());
                    localRequestTask4.setListener(this);
                    localRequestTask4.put("extra_city", str);
                    localRequestTask4.put("extra_action", Integer.valueOf(4));
                    RequestParams localRequestParams3 = new RequestParams();
                    localRequestParams3.put("url", HttpUtil.appendCommonParams(localStringBuilder3.toString()));
                    localRequestTask4.execute(new RequestParams[] { localRequestParams3 });
                }else {
                    localWeatherData5.markLifeIndexLoaded();
                }
                break;
            }
            // Failed or unparseable base result: listeners get an empty WeatherData carrying only
            // the city name, and the broadcast reports updateOver false. The cache entry is left
            // unchanged.
            WeatherData localWeatherData = new WeatherData();
            localWeatherData.setCityName(str);
            dispatchUpdate(localWeatherData);
            Intent localIntent = new Intent("sina.mobile.tianqitonghd.update_weather_complete");
            localIntent.putExtra("updateOver", false);
            TqtHDApplication.appContext.sendBroadcast(localIntent);
            break;
        }
        case 1:
        {
            //生活指数
            Object localObject3 = paramResponseData.getData();
            // If the city was removed meanwhile, listeners are still notified, with null.
            WeatherData localWeatherData2 = (WeatherData)cities.get(str);
            if ((localObject3 != null) && ((localObject3 instanceof LifeIndex)))
            {
                LifeIndex localLifeIndex = (LifeIndex)localObject3;
                // The new life index takes item17 and item18 from the cached one, mirroring the
                // merge in case 0.
                if (localWeatherData2 != null){
                    localLifeIndex.setCar(localWeatherData2.getLifeIndex().getCar());
                    localLifeIndex.setCar2(localWeatherData2.getLifeIndex().getCar2());
                    localWeatherData2.setLifeIndex(localLifeIndex);
                }
                synchronized (historyListeners)
                {
                    handler.post(new NotifyCurrentWeatherListenersTask(this, localWeatherData2));
                }
            }
            // The flag is set even on a failed result, so one bad follow-up cannot stop the city
            // from completing.
            if (localWeatherData2 != null)
                localWeatherData2.markAlertsLoaded();
            break;
        }
        case 2:
        {
            //气象预警
            Object localObject3 = paramResponseData.getData();
            WeatherData localWeatherData2 = (WeatherData)cities.get(str);
            // Alerts are replaced only by a list result. Any other result still sets the flag
            // below.
            if (((localObject3 instanceof ArrayList)) && (localWeatherData2 != null))
            {
                localWeatherData2.setAlerts((ArrayList)localObject3);
                synchronized (airQualityListeners)
                {
                    handler.post(new NotifyWarningListenersTask(this, localWeatherData2));
                }
            }
            if (localWeatherData2 != null)
                localWeatherData2.markTodayLoaded();
            break;
        }
        case 3:
        {
            //空气质量
            Object localObject3 = paramResponseData.getData();
            WeatherData localWeatherData2 = (WeatherData)cities.get(str);
            if ((localObject3 != null) && ((localObject3 instanceof AirQuality)) && (localWeatherData2 != null))
            {
                localWeatherData2.setAirQuality((AirQuality)localObject3);
                synchronized (currentWeatherListeners)
                {
                    handler.post(new NotifyAirQualityListenersTask(this, localWeatherData2));
                }
            }
            if (localWeatherData2 != null)
                localWeatherData2.markForecastLoaded();
            break;
        }
        case 4:
        {
            Object localObject3 = paramResponseData.getData();
            WeatherData localWeatherData4 = (WeatherData)cities.get(str);
            // A failed history result still sets the flag and notifies listeners, with today
            // unchanged.
            if ((localObject3 != null) && ((localObject3 instanceof DayForecast)) && (localWeatherData4 != null))
                localWeatherData4.setToday((DayForecast)localObject3);
            if (localWeatherData4 != null)
            {
                localWeatherData4.markLifeIndexLoaded();
                synchronized (warningListeners)
                {
                    handler.post(new NotifyHistoryListenersTask(this, localWeatherData4));
                }
            }
            break;
        }
        default:
            break;
        }
        // Runs after every action. A city whose last flag is set by a repeated result is saved and
        // broadcast again each time.
        WeatherData localWeatherData1 = getCity(str);
        if ((localWeatherData1 != null) && (localWeatherData1.isFullyLoaded()))
        {
            WeatherDatabase.getInstance().saveWeather(localWeatherData1);
            Intent localIntent = new Intent("sina.mobile.tianqitonghd.update_weather_complete");
            localIntent.putExtra("updateOver", true);
            TqtHDApplication.appContext.sendBroadcast(localIntent);
        }
    }

    public final WeatherData getCurrentCity()
    {
        CityInfo localCityInfo = CityManager.getInstance().getCurrentCity();
        return localCityInfo != null ? getCity(localCityInfo.getName()) : null;
    }

    /**
     * Removes the city from both the memory cache and the database. Requests already in flight may
     * still answer, but cases 1 to 4 skip a missing city.
     */
    public final void removeCity(String paramString)
    {
        cities.remove(paramString);
        WeatherDatabase.getInstance().deleteWeather(paramString);
    }

    public final void removeHistoryListener(WeatherLoadListener paramWeatherLoadListener)
    {
        handler.post(new RemoveHistoryListenerTask(this, paramWeatherLoadListener));
    }

    public final void removeCurrentWeatherListener(WeatherUpdateListener paramWeatherUpdateListener)
    {
        handler.post(new RemoveCurrentWeatherListenerTask(this, paramWeatherUpdateListener));
    }

    public final void removeAirQualityListener(WeatherRefreshListener paramWeatherRefreshListener)
    {
        handler.post(new RemoveAirQualityListenerTask(this, paramWeatherRefreshListener));
    }

    public final void removeWarningListener(WeatherObserver paramWeatherObserver)
    {
        handler.post(new RemoveObserverTask(this, paramWeatherObserver));
    }

    public final void removeUpdateListener(WeatherSwitchListener paramWeatherSwitchListener)
    {
        handler.post(new RemoveUpdateListenerTask(this, paramWeatherSwitchListener));
    }

    /**
     * Clears the loaded flags before requesting, so completion is judged on fresh results only.
     * With no current city this does nothing.
     */
    public final void refreshCurrentCity()
    {
        refreshCity(CityManager.getInstance().getCurrentCity());
    }

    /** Refreshes the given city, such as the one the widgets show. */
    public final void refreshCity(CityInfo localCityInfo)
    {
        if (localCityInfo != null)
        {
            WeatherData localWeatherData = getCity(localCityInfo.getName());
            if (localWeatherData != null)
                localWeatherData.resetLoaded();
            requestUpdate(localCityInfo.getName());
        }
    }

    /**
     * Starts the base weather request (action 0). Its result chains the other requests for this
     * city.
     */
    public final void requestUpdate(String paramString)
    {
        StringBuilder localStringBuilder = new StringBuilder("http://api.weather.example/app/update.php");
        localStringBuilder.append("?city=").append(paramString);
        RequestTask localRequestTask = new RequestTask(new WeatherParser());
        localRequestTask.setListener(this);
        localRequestTask.put("extra_city", paramString);
        localRequestTask.put("extra_action", Integer.valueOf(0));
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.put("url", HttpUtil.appendCommonParams(localStringBuilder.toString()));
        localRequestTask.execute(new RequestParams[] { localRequestParams });
    }

    /**
     * With no network, it only shows a toast. Otherwise it fires one independent request per saved
     * city, with no limit on how many.
     */
    public final void refreshAllCities()
    {
        if (!NetworkState.isNetworkConnected())
        {
            Toast.makeText(TqtHDApplication.appContext, R.string.no_net, Toast.LENGTH_SHORT).show();
        }else {
            ArrayList localArrayList = CityManager.getInstance().getCities();
            if (!localArrayList.isEmpty())
            {
                Iterator localIterator = localArrayList.iterator();
                while (localIterator.hasNext())
                    requestUpdate(((CityInfo)localIterator.next()).getName());
            }
        }
    }
}
