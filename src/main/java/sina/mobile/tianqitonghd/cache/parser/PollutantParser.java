/*
 * Parses an air-quality XML response into an AirQuality object or a ParseError. The root's result
 * attribute picks the path: when it is not "success" in any case, the error code is the result
 * text itself and the message comes from the root's reason attribute. Otherwise the api child
 * supplies the index and description fields and the apc child supplies the pollutant readings.
 * Exceptions, including missing required attributes, give a ParseError with code "-1".
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.ParseError;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class PollutantParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        Object parsed;
        ParseError error;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document document = builder.parse(is);
            Node root = document.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            Node resultNode = rootAttrs.getNamedItem("result");
            // A missing result attribute leaves resultNode null and this call throws, so the
            // caller gets the "-1" error rather than a result-code error.
            String result = resultNode.getNodeValue();

            if (!"success".equalsIgnoreCase(result)) {
                error = new ParseError();
                parsed = error;
                // For example, result="fail" with reason="x" gives code "fail" and message
                // "PollutantParser: x"; a missing reason attribute throws and becomes the "-1"
                // error instead.
                error.setCode(result);
                Node reasonNode = rootAttrs.getNamedItem("reason");
                error.setMessage("PollutantParser: "
                        + reasonNode.getNodeValue());
            } else {
                // The AirQuality is created only on success, and any later exception replaces it,
                // so it is never returned half-filled.
                AirQuality airQuality = new AirQuality(new WeatherData());
                parsed = airQuality;
                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);
                    String nodeName = child.getNodeName();

                    // "api" matches in any case, but "apc" below must match exactly in lowercase.
                    if ("api".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap apiAttrs = child.getAttributes();
                        // All eight api attributes are required; a missing one throws and the
                        // AirQuality is discarded. If api appears twice, the later values win.
                        airQuality.value = apiAttrs.getNamedItem("value")
                                .getNodeValue();
                        airQuality.critical = apiAttrs.getNamedItem(
                                "critical_pollutants").getNodeValue();
                        airQuality.level = apiAttrs.getNamedItem("level")
                                .getNodeValue();
                        airQuality.description = apiAttrs.getNamedItem("description")
                                .getNodeValue();
                        airQuality.brief = apiAttrs.getNamedItem("brief")
                                .getNodeValue();
                        airQuality.detail = apiAttrs.getNamedItem("detail")
                                .getNodeValue();
                        airQuality.source = apiAttrs.getNamedItem("source")
                                .getNodeValue();

                        airQuality.time = apiAttrs.getNamedItem("time")
                                .getNodeValue();
                    } else if ("apc".equals(nodeName)) {

                        NamedNodeMap apcAttrs = child
                                .getAttributes();

                        // Each pollutant attribute is optional and falls back to "N/A"; without
                        // any apc element these four fields are not assigned at all.
                        if (apcAttrs.getNamedItem("pm25") != null) {
                            airQuality.pm25 = apcAttrs.getNamedItem("pm25")
                                    .getNodeValue();
                        } else {
                            airQuality.pm25 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("pm10") != null) {
                            airQuality.pm10 = apcAttrs.getNamedItem("pm10")
                                    .getNodeValue();
                        } else {
                            airQuality.pm10 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("so2") != null) {
                            airQuality.so2 = apcAttrs.getNamedItem("so2")
                                    .getNodeValue();
                        } else {
                            airQuality.so2 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("no2") != null) {
                            airQuality.no2 = apcAttrs.getNamedItem("no2")
                                    .getNodeValue();
                        } else {
                            airQuality.no2 = "N/A";
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "PollutantParser: " + e.getMessage());
            error = new ParseError();
            parsed = error;
            error.setCode("-1");
            error.setMessage("PollutantParser: " + e.getMessage());
        }

        return parsed;
    }
}
