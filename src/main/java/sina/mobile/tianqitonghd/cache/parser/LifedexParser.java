package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.UserDraft;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class LifedexParser implements Parser {

    @Override
    public final Object parse2(InputStream is) {
        Object obj;
        LifeIndex helper = new LifeIndex(Objects.requireNonNull(new WeatherData()));
        obj = helper;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document ret = builder.parse(is);
            Node root = ret.getChildNodes().item(0);

            NamedNodeMap rootAttrs = root.getAttributes();
            Node resultNode = rootAttrs.getNamedItem("result");
            if (resultNode == null || !"success".equals(resultNode.getNodeValue())) {
                UserDraft state = new UserDraft();
                obj = state;

                state.setUserName("-1");
                state.setUserPic("LifedexParser:" + (resultNode == null ? null : resultNode.getNodeValue()));
            } else {

                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);
                    String nodeName = child.getNodeName();
                    if ("cloth".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap clothAttrs = child.getAttributes();
                        helper.setCloth(clothAttrs.getNamedItem("brief").getNodeValue());
                        helper.setClothDetail(clothAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("cold".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap coldAttrs = child.getAttributes();

                        helper.setCold(coldAttrs.getNamedItem("brief").getNodeValue());
                        helper.setColdDetail(coldAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("comfort".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap comfortAttrs = child.getAttributes();

                        helper.setComfort(comfortAttrs.getNamedItem("brief").getNodeValue());
                        helper.setComfortDetail(comfortAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("uv".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap uvAttrs = child.getAttributes();
                        helper.setUv(uvAttrs.getNamedItem("brief").getNodeValue());
                        helper.setUvDetail(uvAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("cwash".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap cwashAttrs = child.getAttributes();
                        helper.setCarWash(cwashAttrs.getNamedItem("brief").getNodeValue());
                        helper.setCarWashDetail(cwashAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("sport".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap sportAttrs = child.getAttributes();

                        helper.setSport(sportAttrs.getNamedItem("brief").getNodeValue());
                        helper.setSportDetail(sportAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("insolate".equalsIgnoreCase(nodeName)) {
                        NamedNodeMap insolateAttrs = child.getAttributes();

                        helper.setInsolate(insolateAttrs.getNamedItem("brief").getNodeValue());
                        helper.setInsolateDetail(insolateAttrs.getNamedItem("detail").getNodeValue());
                    } else if ("umbrella".equalsIgnoreCase(nodeName)) {

                        NamedNodeMap umbrellaAttrs = child.getAttributes();
                        helper.setUmbrella(umbrellaAttrs.getNamedItem("brief").getNodeValue());
                        helper.setUmbrellaDetail(umbrellaAttrs.getNamedItem("detail").getNodeValue());
                    }

                }
            }
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "LifedexParser " + e.getMessage());
            UserDraft state = new UserDraft();
            obj = state;
            state.setUserName("-1");
            state.setUserPic("LifedexParser:" + e.getMessage());
        }
        return obj;
    }
}
