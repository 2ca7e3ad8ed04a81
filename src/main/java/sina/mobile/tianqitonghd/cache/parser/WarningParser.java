/*
 * Parses a weather-warning XML response into a list of WarningInfo, one for each element child of
 * the root. A root error attribute means there are no warnings and yields a ParseError with code
 * "0", which callers can tell apart from the "-1" code of a failed parse. The root's website and
 * address are copied into every warning, while level, type, pubdate and the text content come from
 * each child.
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

import sina.mobile.tianqitonghd.cache.ParseError;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class WarningParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        Object parsed;
        ParseError error;
        // Returned unchanged when the root has no element children, giving an empty list.
        ArrayList<WarningInfo> warnings = new ArrayList<>();
        parsed = warnings;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document document = builder.parse(is);
            Node root = document.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            Node errorNode = rootAttrs.getNamedItem("error");
            if (errorNode != null) {
                error = new ParseError();
                parsed = error;
                error.setCode("0");
                error.setMessage("WarningParser:No warning");
            } else {
                // Both root attributes are required even if no warning follows; a missing one
                // throws and leads to the "-1" error.
                String website = rootAttrs.getNamedItem("website")
                        .getNodeValue();
                String address = rootAttrs.getNamedItem("address")
                        .getNodeValue();

                NodeList children = root.getChildNodes();

                for (int i = 0; i < children.getLength(); i++) {

                    Node child = children.item(i);
                    // Text between the elements, such as line breaks, carries no warning.
                    if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                    NamedNodeMap childAttrs = child.getAttributes();
                    // Each child gets its own WarningInfo, built around a fresh WeatherData.
                    WarningInfo warningInfo = new WarningInfo(new WeatherData());
                    warningInfo.setWebsite(website);
                    warningInfo.setAddress(address);
                    warningInfo.setColor(childAttrs.getNamedItem("level")
                            .getNodeValue());
                    warningInfo.setType(childAttrs.getNamedItem("type")
                            .getNodeValue());
                    warningInfo.setPublishTime(childAttrs.getNamedItem("pubdate")
                            .getNodeValue());
                    // The warning text is the value of the element's first child node; an empty
                    // element has no child, so this throws and the whole result becomes a
                    // ParseError.
                    warningInfo.setContent(child.getFirstChild().getNodeValue());
                    warnings.add(warningInfo);
                }
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "WarningParser: " + e.getMessage());
            error = new ParseError();
            parsed = error;
            error.setCode("-1");
            error.setMessage("WarningParser: " + e.getMessage());
        }
        return parsed;
    }
}
