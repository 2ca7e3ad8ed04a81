package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.UserDraft;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class WeatherParser implements Parser {

    @Override
    public final Object parse2(InputStream is) {
        Object obj;
        WeatherData helper = new WeatherData();
        obj = helper;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document ret = builder.parse(is);
            Node root = ret.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            String valid = rootAttrs.getNamedItem("valid").getNodeValue();

            if ("yes".equalsIgnoreCase(valid)) {
                helper.setVisible(valid);
                int i;
                helper.setDate(rootAttrs.getNamedItem("pubdate").getNodeValue());
                helper.setTime(rootAttrs.getNamedItem("gmt").getNodeValue());
                helper.setCityName(rootAttrs.getNamedItem("citycode").getNodeValue());
                helper.setCityCode(rootAttrs.getNamedItem("location").getNodeValue());


                NodeList children = root.getChildNodes();
                for (i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    String nodeName = child.getNodeName();

                    if ("condition".equalsIgnoreCase(nodeName)) {
                        CurrentWeather currentWeather = helper.getCurrent();
                        NamedNodeMap conditionAttrs = child.getAttributes();
                        Node item2 = conditionAttrs.getNamedItem("ycode");
                        if (item2 != null)
                            currentWeather.setWeatherIndex(Integer.parseInt(item2.getNodeValue()));

                        Node item3 = conditionAttrs.getNamedItem("code");
                        if (item3 != null)
                            currentWeather.setWeatherCode(Integer.parseInt(item3.getNodeValue()));

                        currentWeather.setTemperature(conditionAttrs.getNamedItem("temp").getNodeValue());
                        currentWeather.setHumidity(conditionAttrs.getNamedItem("wind").getNodeValue());
                        currentWeather.setWindDirection(conditionAttrs.getNamedItem("humidity").getNodeValue());

                        if (conditionAttrs.getNamedItem("pm") != null) {
                            currentWeather.setWindSpeed(conditionAttrs.getNamedItem("pm").getNodeValue());
                        }
                    } else if ("sun".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap sunAttrs = child.getAttributes();
                        helper.setDayStartTime(sunAttrs.getNamedItem("rise").getNodeValue());
                        helper.setNightStartTime(sunAttrs.getNamedItem("set").getNodeValue());

                    } else if ("lifedex".equalsIgnoreCase(nodeName)) {

                        LifeIndex lifeIndex = helper.getLifeIndex();
                        NamedNodeMap lifeIndexAttrs = child.getAttributes();
                        if (lifeIndexAttrs.getNamedItem("car") != null) {
                            lifeIndex.setCar(lifeIndexAttrs.getNamedItem("car")
                                    .getNodeValue());
                        }

                    } else if ("lifedex2".equalsIgnoreCase(nodeName)) {

                        LifeIndex lifeIndex = helper
                                .getLifeIndex();
                        NamedNodeMap lifeIndexAttrs = child
                                .getAttributes();

                        lifeIndex.setCar2(lifeIndexAttrs.getNamedItem("car")
                                .getNodeValue());
                    } else if ("warning".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap warningAttrs = child
                                .getAttributes();

                        WarningInfo warningInfo = new WarningInfo(Objects.requireNonNull(new WeatherData()));
                        warningInfo.setColor(warningAttrs.getNamedItem("level")
                                .getNodeValue());
                        warningInfo.setPublishTime(warningAttrs.getNamedItem("type")
                                .getNodeValue());
                        warningInfo.setContent(warningAttrs.getNamedItem("pubdate")
                                .getNodeValue());

                        ArrayList<WarningInfo> list = helper.getAlerts() == null ? new ArrayList<>() : helper.getAlerts();
                        list.add(warningInfo);

                        helper.setAlerts(list);
                    } else if ("forecasts".equalsIgnoreCase(nodeName)) {
                        int temp = 0;
                        NodeList forecastChildren = child.getChildNodes();

                        DayForecast[] forecasts = helper.getForecasts();
                        for (int j = 0; j < forecastChildren.getLength() && temp < forecasts.length; ++j) {

                            Node item = forecastChildren.item(j);
                            if ("foreca".equals(item.getNodeName())) {
                                NamedNodeMap forecastAttrs = item.getAttributes();
                                DayForecast forecast = new DayForecast();

                                forecast.setDate(forecastAttrs.getNamedItem("date").getNodeValue());
                                forecast.setWeatherCode(Integer.parseInt(forecastAttrs.getNamedItem("code").getNodeValue()));
                                forecast.setDayCode(Integer.parseInt(forecastAttrs.getNamedItem("code2").getNodeValue()));
                                forecast.setDayText(forecastAttrs.getNamedItem("text").getNodeValue());
                                forecast.setNightText(forecastAttrs.getNamedItem("high").getNodeValue());
                                forecast.setDayWind(forecastAttrs.getNamedItem("low").getNodeValue());
                                forecast.setNightWind(forecastAttrs.getNamedItem("wind").getNodeValue());


                                helper.getForecasts()[temp] = forecast;

                                // without a current weather index, take the code from the first forecast
                                if (temp == 0 && helper.getCurrent().getWeatherIndex() == -1) {
                                    if (helper.isDaytime()) {
                                        helper.getCurrent().setWeatherCode(forecast.getWeatherCode());
                                    } else {
                                        helper.getCurrent().setWeatherCode(forecast.getDayCode());
                                    }
                                }

                                ++temp;
                            }
                        }
                    } else if ("ginfo".equalsIgnoreCase(nodeName)) {
                    }

                }
            } else {
                UserDraft state = new UserDraft();
                obj = state;
                state.setUserName(valid);
                Node reasonNode = rootAttrs.getNamedItem("reason");
                state.setUserPic("WeatherParser:" + reasonNode.getNodeValue());
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "WeatherParser " + e.getMessage());
            UserDraft state = new UserDraft();
            obj = state;
            state.setUserName("-1");
            state.setUserPic("WeatherParser:" + e.getMessage());
        }
        return obj;
    }
}
