/*
 * Keeps an in-memory cache of WeatherData by city code, starts the network requests that fill it,
 * and is the ResultListener for all of them. requestUpdate starts the base request (action 0). Its
 * result replaces the cache entry and starts follow-ups for life index (1) and air quality (3),
 * plus warnings (2) and history (4) when needed. Each request is tagged with extra_city and
 * extra_action so onResult can route it. Listener lists are changed and walked only in tasks
 * posted to a main-looper Handler. After each result, a city that reports itself fully loaded is
 * saved to WeatherDatabase and a completion broadcast is sent.
 */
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
 * Singleton cache of per-city weather keyed by city code. It is also the result listener for every
 * request it starts, and it fans results out to five listener lists on the main thread.
 */
public final class WeatherManager implements ResultListener
{
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach the
     * manager.
     */
    private static final WeatherManager INSTANCE = new WeatherManager();
    /**
     * Maps city code to WeatherData. setCities may swap the whole map, so callers holding the old
     * map stop seeing updates.
     */
    private HashMap cities = new HashMap();
    /**
     * There is one list for each kind of result: update (action 0), life index (1), air quality
     * (3), warnings (2) and history (4). The lists are package-private so the posted Add, Remove
     * and Notify tasks can reach them, and this class only touches them inside those tasks.
     */
    ArrayList<WeatherSwitchListener> updateListeners = new ArrayList();
    ArrayList<WeatherUpdateListener> lifeIndexListeners = new ArrayList();
    ArrayList<WeatherRefreshListener> airQualityListeners = new ArrayList();
    ArrayList<WeatherObserver> warningListeners = new ArrayList();
    ArrayList<WeatherLoadListener> historyListeners = new ArrayList();
    /**
     * Bound to the main looper, so every posted task runs on the UI thread whichever thread posts
     * it.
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
     * The notify task is posted rather than run inline. Posts run in order, so any add or remove
     * tasks posted earlier take effect before listeners are called.
     */
    private void dispatchUpdate(WeatherData weather)
    {
        synchronized (updateListeners)
        {
            handler.post(new NotifyUpdateListenersTask(this, weather));
            return;
        }
    }

    /**
     * Returns null when the code has no cached entry, for example before its first successful
     * update or after removeCity.
     */
    public final WeatherData getCity(String cityCode)
    {
        return (WeatherData)cities.get(cityCode);
    }

    /**
     * A null map is ignored and the current cache is kept.
     */
    public final void setCities(HashMap cityMap)
    {
        if (cityMap != null)
            cities = cityMap;
    }

    /**
     * Registration is posted rather than applied at once, so a listener added during a dispatch is
     * not called for that dispatch.
     */
    public final void addHistoryListener(WeatherLoadListener listener)
    {
        handler.post(new AddLoadListenerTask(this, listener));
    }

    public final void addLifeIndexListener(WeatherUpdateListener listener)
    {
        handler.post(new AddLifeIndexListenerTask(this, listener));
    }

    public final void addAirQualityListener(WeatherRefreshListener listener)
    {
        handler.post(new AddAirQualityListenerTask(this, listener));
    }

    public final void addWarningListener(WeatherObserver listener)
    {
        handler.post(new AddObserverTask(this, listener));
    }

    public final void addUpdateListener(WeatherSwitchListener listener)
    {
        handler.post(new AddUpdateListenerTask(this, listener));
    }

    /**
     * Routes each finished request by the extra_action and extra_city that were put on its task. A
     * null response, or one without a task, is dropped with no notification and no broadcast.
     */
    @Override
    public final void onResult(ResponseData response)
    {
        if ((response == null) || (response.getTask() == null))
            return;
        RequestTask task = (RequestTask)response.getTask();
        // Every request built in this class puts an Integer extra_action and the city code, which
        // these lookups read back.
        int action = ((Integer)task.get("extra_action")).intValue();
        String cityCode = (String)task.get("extra_city");
        switch (action)
        {
        // Action 0 is the base weather for a city, as requested by requestUpdate.
        case 0:
        {
            Object data = response.getData();
            if ((data != null) && ((data instanceof WeatherData)))
            {
                WeatherData weather = (WeatherData)data;
                // On a refresh, life index and air quality from the earlier data are carried over,
                // so the screen keeps them until the follow-up requests answer. Only car and
                // car2 are taken from the new response.
                if (cities.containsKey(cityCode))
                {
                    // 保留原有的生活指数和空气质量
                    WeatherData cached = (WeatherData)cities.get(cityCode);
                    LifeIndex cachedLifeIndex = cached.getLifeIndex();
                    LifeIndex newLifeIndex = weather.getLifeIndex();

                    cachedLifeIndex.setCar(newLifeIndex.getCar());
                    cachedLifeIndex.setCar2(newLifeIndex.getCar2());
                    weather.setLifeIndex(cachedLifeIndex);
                    weather.setAirQuality(cached.getAirQuality());
                }
                weather.markCurrentLoaded();
                // The entry is replaced before the follow-up requests start. Their results look
                // the city up by code, so they update this new object and not the old one.
                cities.put(cityCode, weather);
                // Update listeners hear about the new data now, without waiting for the follow-up
                // parts.
                dispatchUpdate(weather);

                // The life index for day 0 (action 1) is requested after every successful base
                // result.
                StringBuilder lifedexUrl = new StringBuilder("http://api.weather.example/app/lifedex/lifedex.php");
                lifedexUrl.append("?city=").append(cityCode);
                lifedexUrl.append("&day=0");
                RequestTask lifedexTask = new RequestTask(new LifedexParser());
                lifedexTask.setListener(this);
                lifedexTask.put("extra_city", cityCode);
                lifedexTask.put("extra_action", Integer.valueOf(1));
                RequestParams lifedexParams = new RequestParams();
                lifedexParams.put("url", HttpUtil.appendCommonParams(lifedexUrl.toString()));
                lifedexTask.execute(new RequestParams[] { lifedexParams });

                // Air quality (action 3) is also requested after every successful base result.
                StringBuilder airUrl = new StringBuilder("http://api.weather.example/app/airpi.php");
                airUrl.append("?citycode=").append(cityCode);
                RequestTask airTask = new RequestTask(new PollutantParser());
                airTask.setListener(this);
                airTask.put("extra_city", cityCode);
                airTask.put("extra_action", Integer.valueOf(3));
                RequestParams airParams = new RequestParams();
                airParams.put("url", HttpUtil.appendCommonParams(airUrl.toString()));
                airTask.execute(new RequestParams[] { airParams });

                // Warning details (action 2) are fetched only when the base data lists alerts.
                // Otherwise the alerts part is marked loaded at once, since there is nothing more
                // to fetch.
                if ((weather.getAlerts() != null) && (!weather.getAlerts().isEmpty()))
                {
                    StringBuilder warningUrl = new StringBuilder("http://api.weather.example/app/warning.php");
                    warningUrl.append("?city=").append(cityCode);
                    RequestTask warningTask = new RequestTask(new WarningParser());
                    warningTask.setListener(this);
                    warningTask.put("extra_city", cityCode);
                    warningTask.put("extra_action", Integer.valueOf(2));
                    RequestParams warningParams = new RequestParams();
                    warningParams.put("url", HttpUtil.appendCommonParams(warningUrl.toString()));
                    warningTask.execute(new RequestParams[] { warningParams });
                }else {
                    weather.markAlertsLoaded();
                }

                // History (action 4) is fetched only when the base data has no today forecast;
                // when one is present, that part is marked loaded here. Example: a response with
                // two alerts and a today entry starts three requests, for life index, air quality
                // and warnings.
                if (weather.getToday() == null)
                {
                    StringBuilder historyUrl = new StringBuilder("http://api.weather.example/app/history.php");
                    historyUrl.append("?city=").append(cityCode);
                    historyUrl.append("&day=7");
                    RequestTask historyTask = new RequestTask(new HistoryParser());
                    historyTask.setListener(this);
                    historyTask.put("extra_city", cityCode);
                    historyTask.put("extra_action", Integer.valueOf(4));
                    RequestParams historyParams = new RequestParams();
                    historyParams.put("url", HttpUtil.appendCommonParams(historyUrl.toString()));
                    historyTask.execute(new RequestParams[] { historyParams });
                }else {
                    weather.markTodayLoaded();
                }
                break;
            }
            // Failed or unparseable base result: listeners get an empty WeatherData carrying only
            // the city code, and the broadcast reports updateOver false. The cache entry is left
            // unchanged.
            WeatherData emptyWeather = new WeatherData();
            emptyWeather.setCityCode(cityCode);
            dispatchUpdate(emptyWeather);
            Intent intent = new Intent("sina.mobile.tianqitonghd.update_weather_complete");
            intent.putExtra("updateOver", false);
            // This is the only place updateOver false is sent. The true broadcast comes from the
            // completeness check at the end of onResult.
            TqtHDApplication.appContext.sendBroadcast(intent);
            break;
        }
        // Action 1 is the life index. If the city is no longer cached, weather is null: nothing is
        // merged, but the notify task is still posted with null.
        case 1:
        {
            //生活指数
            Object data = response.getData();
            WeatherData weather = (WeatherData)cities.get(cityCode);
            if ((data != null) && ((data instanceof LifeIndex)))
            {
                LifeIndex lifeIndex = (LifeIndex)data;
                // The new life index takes car and car2 from the cached one, mirroring the
                // merge in case 0.
                if (weather != null){
                    lifeIndex.setCar(weather.getLifeIndex().getCar());
                    lifeIndex.setCar2(weather.getLifeIndex().getCar2());
                    weather.setLifeIndex(lifeIndex);
                }
                synchronized (lifeIndexListeners)
                {
                    handler.post(new NotifyLifeIndexListenersTask(this, weather));
                }
            }
            // The part is marked loaded whether or not a LifeIndex arrived, so a failed request
            // does not leave it unmarked.
            if (weather != null)
                weather.markLifeIndexLoaded();
            break;
        }
        // Action 2 is warning details. Any ArrayList result replaces the alerts, even an empty
        // one. A null or non-list result leaves the alerts from the base data in place.
        case 2:
        {
            //气象预警
            Object data = response.getData();
            WeatherData weather = (WeatherData)cities.get(cityCode);
            if (((data instanceof ArrayList)) && (weather != null))
            {
                weather.setAlerts((ArrayList)data);
                synchronized (warningListeners)
                {
                    handler.post(new NotifyWarningListenersTask(this, weather));
                }
            }
            if (weather != null)
                weather.markAlertsLoaded();
            break;
        }
        // Action 3 is air quality. Listeners are notified only when a new AirQuality was stored.
        // For a city that is no longer cached, nothing happens.
        case 3:
        {
            //空气质量
            Object data = response.getData();
            WeatherData weather = (WeatherData)cities.get(cityCode);
            if ((data != null) && ((data instanceof AirQuality)) && (weather != null))
            {
                weather.setAirQuality((AirQuality)data);
                synchronized (airQualityListeners)
                {
                    handler.post(new NotifyAirQualityListenersTask(this, weather));
                }
            }
            if (weather != null)
                weather.markAirQualityLoaded();
            break;
        }
        // Action 4 is history. Unlike the other follow-ups, history listeners are notified even
        // when no DayForecast arrived, as long as the city is still cached.
        case 4:
        {
            Object data = response.getData();
            WeatherData weather = (WeatherData)cities.get(cityCode);
            if ((data != null) && ((data instanceof DayForecast)) && (weather != null))
                weather.setToday((DayForecast)data);
            if (weather != null)
            {
                weather.markTodayLoaded();
                synchronized (historyListeners)
                {
                    handler.post(new NotifyHistoryListenersTask(this, weather));
                }
            }
            break;
        }
        // Unknown actions change nothing but still reach the completeness check below.
        default:
            break;
        }
        // Runs after every action, including a failed base result. It reads the cache again to see
        // the entry that case 0 may have just replaced. Once that entry reports isFullyLoaded, it
        // is saved and updateOver true is broadcast.
        WeatherData weather = getCity(cityCode);
        if ((weather != null) && (weather.isFullyLoaded()))
        {
            WeatherDatabase.getInstance().saveWeather(weather);
            Intent intent = new Intent("sina.mobile.tianqitonghd.update_weather_complete");
            intent.putExtra("updateOver", true);
            TqtHDApplication.appContext.sendBroadcast(intent);
        }
    }

    public final WeatherData getCurrentCity()
    {
        // Returns null when CityManager has no current city or that city has no cached weather.
        CityInfo city = CityManager.getInstance().getCurrentCity();
        return city != null ? getCity(city.getCode()) : null;
    }

    public final void removeCity(String cityCode)
    {
        // No listener is told about the removal. A base request still running for this code will
        // put an entry back when it answers, while follow-up results will find no entry.
        cities.remove(cityCode);
        WeatherDatabase.getInstance().deleteWeather(cityCode);
    }

    /**
     * Removal is posted like registration, so a listener can still be called by a notify task that
     * was posted before the removal.
     */
    public final void removeHistoryListener(WeatherLoadListener listener)
    {
        handler.post(new RemoveHistoryListenerTask(this, listener));
    }

    public final void removeLifeIndexListener(WeatherUpdateListener listener)
    {
        handler.post(new RemoveLifeIndexListenerTask(this, listener));
    }

    public final void removeAirQualityListener(WeatherRefreshListener listener)
    {
        handler.post(new RemoveAirQualityListenerTask(this, listener));
    }

    public final void removeWarningListener(WeatherObserver listener)
    {
        handler.post(new RemoveObserverTask(this, listener));
    }

    public final void removeUpdateListener(WeatherSwitchListener listener)
    {
        handler.post(new RemoveUpdateListenerTask(this, listener));
    }

    public final void refreshCurrentCity()
    {
        // When CityManager has no current city, refreshCity gets null and does nothing.
        refreshCity(CityManager.getInstance().getCurrentCity());
    }

    /** Refreshes the given city, such as the one the widgets show. */
    public final void refreshCity(CityInfo city)
    {
        if (city != null)
        {
            // The old entry's loaded marks are reset first. A successful base result later
            // replaces the entry with a new object, while a failed one leaves this reset entry in
            // the cache.
            WeatherData weather = getCity(city.getCode());
            if (weather != null)
                weather.resetLoaded();
            requestUpdate(city.getCode());
        }
    }

    /**
     * Starts only the action 0 request; the rest of the city's data follows from its result in
     * onResult. Unlike refreshAllCities, it does not check the network first.
     */
    public final void requestUpdate(String cityCode)
    {
        StringBuilder url = new StringBuilder("http://api.weather.example/app/update.php");
        url.append("?city=").append(cityCode);
        RequestTask task = new RequestTask(new WeatherParser());
        task.setListener(this);
        task.put("extra_city", cityCode);
        task.put("extra_action", Integer.valueOf(0));
        RequestParams params = new RequestParams();
        params.put("url", HttpUtil.appendCommonParams(url.toString()));
        task.execute(new RequestParams[] { params });
    }

    public final void refreshAllCities()
    {
        // With no connection, a short no_net toast is shown and no request starts.
        if (!NetworkState.isNetworkConnected())
        {
            Toast.makeText(TqtHDApplication.appContext, R.string.no_net, Toast.LENGTH_SHORT).show();
        }else {
            ArrayList savedCities = CityManager.getInstance().getCities();
            // Starts one base request per saved city, in the order CityManager returns them. Each
            // request then runs its own chain of follow-ups.
            if (!savedCities.isEmpty())
            {
                Iterator iterator = savedCities.iterator();
                while (iterator.hasNext())
                    requestUpdate(((CityInfo)iterator.next()).getCode());
            }
        }
    }
}
