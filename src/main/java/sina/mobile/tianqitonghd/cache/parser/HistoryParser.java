package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.UserDraft;
import sina.mobile.tianqitonghd.location.LogLevel;
import sina.mobile.tianqitonghd.location.Logger;

public final class HistoryParser implements Parser {

    @Override
    public final Object parse2(InputStream is) {
        Object obj;
        DayForecast item = new DayForecast();
        obj = item;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document ret = builder.parse(is);

            NodeList albums = ret.getElementsByTagName("foreca");

            // only the second <foreca> element is read
            Node node = albums.item(1);

            NamedNodeMap staffAttrs = node.getAttributes();

            item.setDate(staffAttrs.getNamedItem("date").getNodeValue());
            item.setWeatherCode(Integer.parseInt(staffAttrs.getNamedItem("code").getNodeValue()));
            item.setDayCode(Integer.parseInt(staffAttrs.getNamedItem("code2").getNodeValue()));
            item.setDayText(staffAttrs.getNamedItem("text").getNodeValue());
            item.setNightText(staffAttrs.getNamedItem("high").getNodeValue());
            item.setDayWind(staffAttrs.getNamedItem("low").getNodeValue());
            item.setNightWind(staffAttrs.getNamedItem("wind").getNodeValue());
        } catch (Exception e) {
            Logger.debug(LogLevel.MA_XING_LIANG, "HistoryParser " + e.getMessage());
            UserDraft state = new UserDraft();
            obj = state;
            state.setUserName("-1");
            state.setUserPic("HistoryParser:" + e.getMessage());
        }
        return obj;
    }
}
