/*
 * Parses an XML forecast stream into a single DayForecast taken from the second foreca element, or
 * into a ParseError when anything fails. Both outcomes share the Object return type, so the caller
 * must check which one it got.
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.ParseError;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class HistoryParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        Object parsed;
        // The forecast is the default result; the catch block replaces it with a ParseError.
        DayForecast forecast = new DayForecast();
        parsed = forecast;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);

            NodeList forecasts = document.getElementsByTagName("foreca");

            // only the second <foreca> element is read
            Node node = forecasts.item(1);

            // With fewer than two foreca elements, item(1) returns null and this call throws,
            // which the catch turns into a ParseError.
            NamedNodeMap forecastAttrs = node.getAttributes();

            forecast.setDate(forecastAttrs.getNamedItem("date").getNodeValue());
            // A missing attribute or a non-numeric code throws here as well, and the partly filled
            // forecast is discarded.
            forecast.setWeatherCode(Integer.parseInt(forecastAttrs.getNamedItem("code").getNodeValue()));
            forecast.setNightCode(Integer.parseInt(forecastAttrs.getNamedItem("code2").getNodeValue()));
            forecast.setDayText(forecastAttrs.getNamedItem("text").getNodeValue());
            forecast.setHighTemp(forecastAttrs.getNamedItem("high").getNodeValue());
            forecast.setLowTemp(forecastAttrs.getNamedItem("low").getNodeValue());
            forecast.setWind(forecastAttrs.getNamedItem("wind").getNodeValue());
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "HistoryParser " + e.getMessage());
            ParseError error = new ParseError();
            parsed = error;
            // Every exception gives code "-1", with the exception message appended to the class
            // name.
            error.setCode("-1");
            error.setMessage("HistoryParser:" + e.getMessage());
        }
        return parsed;
    }
}
