/*
 * Reads a life-index XML response into a LifeIndex, filling a brief and a detail text for each of
 * eight categories such as cloth, cold, uv and umbrella. The root element's result attribute gates
 * the parse: anything but exactly "success" gives a ParseError with code "-1". Children with other
 * names are skipped, and a category that appears twice keeps the later values. Any parse or
 * attribute-lookup exception also becomes a ParseError with code "-1", so callers test the
 * returned Object's type.
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.ParseError;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class LifedexParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        Object parsed;
        LifeIndex lifeIndex = new LifeIndex(new WeatherData());
        parsed = lifeIndex;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document document = builder.parse(is);
            // item(0) is the document's first child node; the code treats it as the root element
            // that carries the result attribute.
            Node root = document.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            Node resultNode = rootAttrs.getNamedItem("result");
            // This comparison is case-sensitive, so "Success" is rejected here, unlike the
            // case-insensitive child-name matching below.
            if (resultNode == null || !"success".equals(resultNode.getNodeValue())) {
                ParseError error = new ParseError();
                parsed = error;

                error.setCode("-1");
                // When the result attribute is missing, string concatenation produces the message
                // "LifedexParser:null".
                error.setMessage("LifedexParser:" + (resultNode == null ? null : resultNode.getNodeValue()));
            } else {

                // Child nodes include whitespace text nodes; their names, such as "#text", match
                // no branch and are ignored.
                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);
                    String nodeName = child.getNodeName();
                    if ("cloth".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap clothAttrs = child.getAttributes();
                        // Each category needs both brief and detail; a missing one throws, and the
                        // catch replaces the whole LifeIndex with a ParseError even when other
                        // categories were already read.
                        lifeIndex.setCloth(clothAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setClothDetail(clothAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("cold".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap coldAttrs = child.getAttributes();

                        lifeIndex.setCold(coldAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setColdDetail(coldAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("comfort".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap comfortAttrs = child.getAttributes();

                        lifeIndex.setComfort(comfortAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setComfortDetail(comfortAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("uv".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap uvAttrs = child.getAttributes();
                        lifeIndex.setUv(uvAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setUvDetail(uvAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("cwash".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap cwashAttrs = child.getAttributes();
                        lifeIndex.setCarWash(cwashAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setCarWashDetail(cwashAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("sport".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap sportAttrs = child.getAttributes();

                        lifeIndex.setSport(sportAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setSportDetail(sportAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("insolate".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap insolateAttrs = child.getAttributes();

                        lifeIndex.setInsolate(insolateAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setInsolateDetail(insolateAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("umbrella".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap umbrellaAttrs = child.getAttributes();
                        lifeIndex.setUmbrella(umbrellaAttrs.getNamedItem("brief").getNodeValue());
                        lifeIndex.setUmbrellaDetail(umbrellaAttrs.getNamedItem("detail").getNodeValue());
                    }

                }
            }
        } catch (Exception e) {
            // Logs the exception message at the MA_XING_LIANG level before building the error
            // result.
            Logger.debug(LogLevel.MA_XING_LIANG, "LifedexParser " + e.getMessage());
            ParseError error = new ParseError();
            parsed = error;
            error.setCode("-1");
            error.setMessage("LifedexParser:" + e.getMessage());
        }
        return parsed;
    }
}
