/*
 * Parses the main weather XML response into one WeatherData holding city info, current conditions,
 * sunrise and sunset, life-index car values, warnings and a fixed-size forecast array. The root's
 * valid attribute gates everything: "yes" in any case starts the parse, and any other value
 * becomes a ParseError whose code is that value. Child elements are handled in document order, and
 * the forecasts branch reads the current weather index set by an earlier condition element. Any
 * exception, such as a missing required attribute or a non-numeric code, replaces the WeatherData
 * with a ParseError with code "-1".
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.ParseError;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class WeatherParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        Object parsed;
        WeatherData weather = new WeatherData();
        parsed = weather;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document document = builder.parse(is);
            Node root = document.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            // The valid attribute is required; without it this throws and the "-1" error is
            // returned.
            String valid = rootAttrs.getNamedItem("valid").getNodeValue();

            if ("yes".equalsIgnoreCase(valid)) {
                // Stores the valid text exactly as received, for example "YES".
                weather.setVisible(valid);
                int i;
                weather.setDate(rootAttrs.getNamedItem("pubdate").getNodeValue());
                weather.setTime(rootAttrs.getNamedItem("gmt").getNodeValue());
                weather.setCityCode(rootAttrs.getNamedItem("citycode").getNodeValue());
                weather.setCityName(rootAttrs.getNamedItem("location").getNodeValue());


                NodeList children = root.getChildNodes();
                for (i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    String nodeName = child.getNodeName();

                    if ("condition".equalsIgnoreCase(nodeName)) {
                        // Fills the CurrentWeather that WeatherData already holds rather than
                        // creating a new one.
                        CurrentWeather currentWeather = weather.getCurrent();
                        NamedNodeMap conditionAttrs = child.getAttributes();
                        // ycode and code are optional, but a present non-numeric value makes
                        // parseInt throw and fails the whole parse.
                        Node ycodeNode = conditionAttrs.getNamedItem("ycode");
                        if (ycodeNode != null)
                            currentWeather.setWeatherIndex(Integer.parseInt(ycodeNode.getNodeValue()));

                        Node codeNode = conditionAttrs.getNamedItem("code");
                        if (codeNode != null)
                            currentWeather.setWeatherCode(Integer.parseInt(codeNode.getNodeValue()));

                        // temp, wind and humidity are required; pm is optional and is left unset
                        // when absent.
                        currentWeather.setTemperature(conditionAttrs.getNamedItem("temp").getNodeValue());
                        currentWeather.setWind(conditionAttrs.getNamedItem("wind").getNodeValue());
                        currentWeather.setHumidity(conditionAttrs.getNamedItem("humidity").getNodeValue());

                        if (conditionAttrs.getNamedItem("pm") != null) {
                            currentWeather.setPm(conditionAttrs.getNamedItem("pm").getNodeValue());
                        }
                    } else if ("sun".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap sunAttrs = child.getAttributes();
                        weather.setDayStartTime(sunAttrs.getNamedItem("rise").getNodeValue());
                        weather.setNightStartTime(sunAttrs.getNamedItem("set").getNodeValue());

                    } else if ("lifedex".equalsIgnoreCase(nodeName)) {

                        LifeIndex lifeIndex = weather.getLifeIndex();
                        NamedNodeMap lifeIndexAttrs = child.getAttributes();
                        // In lifedex the car attribute is optional, whereas lifedex2 below
                        // requires it.
                        if (lifeIndexAttrs.getNamedItem("car") != null) {
                            lifeIndex.setCar(lifeIndexAttrs.getNamedItem("car")
                                    .getNodeValue());
                        }

                    } else if ("lifedex2".equalsIgnoreCase(nodeName)) {

                        LifeIndex lifeIndex = weather
                                .getLifeIndex();
                        NamedNodeMap lifeIndexAttrs = child
                                .getAttributes();

                        lifeIndex.setCar2(lifeIndexAttrs.getNamedItem("car")
                                .getNodeValue());
                    } else if ("warning".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap warningAttrs = child
                                .getAttributes();

                        WarningInfo warningInfo = new WarningInfo(new WeatherData());
                        warningInfo.setColor(warningAttrs.getNamedItem("level")
                                .getNodeValue());
                        warningInfo.setType(warningAttrs.getNamedItem("type")
                                .getNodeValue());
                        warningInfo.setPublishTime(warningAttrs.getNamedItem("pubdate")
                                .getNodeValue());

                        // Alerts accumulate across warning elements: the first one creates the
                        // list, later ones append to the list from getAlerts, and setAlerts is
                        // called each time.
                        ArrayList<WarningInfo> list = weather.getAlerts() == null ? new ArrayList<>() : weather.getAlerts();
                        list.add(warningInfo);

                        weather.setAlerts(list);
                    } else if ("forecasts".equalsIgnoreCase(nodeName)) {
                        // count is both the next free slot and the number of forecasts stored; the
                        // loop stops once the array is full, so with 5 slots and 7 foreca children
                        // only the first 5 are kept.
                        int count = 0;
                        NodeList forecastChildren = child.getChildNodes();

                        DayForecast[] forecasts = weather.getForecasts();
                        for (int j = 0; j < forecastChildren.getLength() && count < forecasts.length; ++j) {

                            Node forecastNode = forecastChildren.item(j);
                            // Only children named exactly foreca are stored; whitespace text nodes
                            // and other elements do not advance count.
                            if ("foreca".equals(forecastNode.getNodeName())) {
                                NamedNodeMap forecastAttrs = forecastNode.getAttributes();
                                DayForecast forecast = new DayForecast();

                                forecast.setDate(forecastAttrs.getNamedItem("date").getNodeValue());
                                forecast.setWeatherCode(Integer.parseInt(forecastAttrs.getNamedItem("code").getNodeValue()));
                                forecast.setNightCode(Integer.parseInt(forecastAttrs.getNamedItem("code2").getNodeValue()));
                                forecast.setDayText(forecastAttrs.getNamedItem("text").getNodeValue());
                                forecast.setHighTemp(forecastAttrs.getNamedItem("high").getNodeValue());
                                forecast.setLowTemp(forecastAttrs.getNamedItem("low").getNodeValue());
                                forecast.setWind(forecastAttrs.getNamedItem("wind").getNodeValue());


                                // Writes into the array that WeatherData returns, so slots at or
                                // beyond the final count are left as they were.
                                weather.getForecasts()[count] = forecast;

                                // without a current weather index, take the code from the first forecast
                                if (count == 0 && weather.getCurrent().getWeatherIndex() == -1) {
                                    // This runs only for the first forecast, so only a condition
                                    // element earlier in the document can set the index that
                                    // prevents this fallback; isDaytime is read at this moment to
                                    // choose between the day code and the night code.
                                    if (weather.isDaytime()) {
                                        weather.getCurrent().setWeatherCode(forecast.getWeatherCode());
                                    } else {
                                        weather.getCurrent().setWeatherCode(forecast.getNightCode());
                                    }
                                }

                                ++count;
                            }
                        }
                    } else if ("ginfo".equalsIgnoreCase(nodeName)) {
                    }

                }
            } else {
                ParseError error = new ParseError();
                parsed = error;
                // For example, valid="no" with reason="r" gives code "no" and message
                // "WeatherParser:r"; a missing reason attribute throws and yields the "-1" error
                // instead.
                error.setCode(valid);
                Node reasonNode = rootAttrs.getNamedItem("reason");
                error.setMessage("WeatherParser:" + reasonNode.getNodeValue());
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "WeatherParser " + e.getMessage());
            ParseError error = new ParseError();
            parsed = error;
            error.setCode("-1");
            error.setMessage("WeatherParser:" + e.getMessage());
        }
        return parsed;
    }
}
