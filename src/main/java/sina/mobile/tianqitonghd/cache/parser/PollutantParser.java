package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.cache.UserDraft;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class PollutantParser implements Parser {

    @Override
    public final Object parse2(InputStream is) {
        Object obj;
        UserDraft state;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document ret = builder.parse(is);
            Node root = ret.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            Node resultNode = rootAttrs.getNamedItem("result");
            String result = resultNode.getNodeValue();

            if (!"success".equalsIgnoreCase(result)) {
                state = new UserDraft();
                obj = state;
                state.setUserName(result);
                Node reasonNode = rootAttrs.getNamedItem("reason");
                state.setUserPic("PollutantParser: "
                        + reasonNode.getNodeValue());
            } else {
                AirQuality helper = new AirQuality(Objects.requireNonNull(new WeatherData()));
                obj = helper;
                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);
                    String nodeName = child.getNodeName();

                    if ("api".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap apiAttrs = child.getAttributes();
                        helper.value = apiAttrs.getNamedItem("value")
                                .getNodeValue();
                        helper.critical = apiAttrs.getNamedItem(
                                "critical_pollutants").getNodeValue();
                        helper.level = apiAttrs.getNamedItem("level")
                                .getNodeValue();
                        helper.description = apiAttrs.getNamedItem("description")
                                .getNodeValue();
                        helper.brief = apiAttrs.getNamedItem("brief")
                                .getNodeValue();
                        helper.detail = apiAttrs.getNamedItem("detail")
                                .getNodeValue();
                        helper.source = apiAttrs.getNamedItem("source")
                                .getNodeValue();

                        helper.time = apiAttrs.getNamedItem("time")
                                .getNodeValue();
                    } else if ("apc".equals(nodeName)) {

                        NamedNodeMap apcAttrs = child
                                .getAttributes();

                        if (apcAttrs.getNamedItem("pm25") != null) {
                            helper.pm25 = apcAttrs.getNamedItem("pm25")
                                    .getNodeValue();
                        } else {
                            helper.pm25 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("pm10") != null) {
                            helper.pm10 = apcAttrs.getNamedItem("pm10")
                                    .getNodeValue();
                        } else {
                            helper.pm10 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("so2") != null) {
                            helper.so2 = apcAttrs.getNamedItem("so2")
                                    .getNodeValue();
                        } else {
                            helper.so2 = "N/A";
                        }

                        if (apcAttrs.getNamedItem("no2") != null) {
                            helper.no2 = apcAttrs.getNamedItem("no2")
                                    .getNodeValue();
                        } else {
                            helper.no2 = "N/A";
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "PollutantParser: " + e.getMessage());
            state = new UserDraft();
            obj = state;
            state.setUserName("-1");
            state.setUserPic("PollutantParser: " + e.getMessage());
        }

        return obj;
    }
}
