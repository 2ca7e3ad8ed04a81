/*
 * Single-pass pull parser that builds a LayerAnimation from XML. An Animation tag creates the
 * root, and each AnimationElement tag creates an element. Nested alpha, scale, rotate and
 * translate tags become transform nodes. Attributes are copied onto a node when its start tag is
 * read, but a node is attached only when its end tag arrives. A transform node goes to the current
 * element, and the element goes to the root. Nesting depth is not tracked, only the most recent
 * node of each kind, so one instance must not parse two streams at once.
 */
package com.sina.layeranimation.parser;

import android.content.Context;

import com.sina.layeranimation.animation.AlphaNode;
import com.sina.layeranimation.animation.AnimationNode;
import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.animation.LayerElement;
import com.sina.layeranimation.animation.RotateNode;
import com.sina.layeranimation.animation.ScaleNode;
import com.sina.layeranimation.animation.TranslateNode;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 动画配置文件的解析器，非线程安全
 */
public final class AnimationParser {

    /**
     * The most recently opened Animation. It is returned at the end, or null when the stream
     * contains none.
     */
    private LayerAnimation rootAnimation;

    /**
     * The most recently opened AnimationElement. Transform end tags attach to whichever element
     * this holds.
     */
    private LayerElement currentElement;
    /**
     * One slot per transform kind holds the latest start tag of that kind until its matching end
     * tag attaches it.
     */
    private AlphaNode alphaElement;
    private ScaleNode scaleElement;
    private TranslateNode translateElement;
    private RotateNode rotateElement;

    /**
     * 解析动画配置文件
     *
     * @param context 全局上下文
     * @param is      配置文件输入流
     * @return 动画实例
     * @throws IOException              IO异常
     * @throws XmlPullParserException 解析异常
     */
    public final LayerAnimation parse(Context context, final InputStream is)
            throws IOException, XmlPullParserException {
        // 初始化XML解析器
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // A parser used again starts with no animation and no element from the last document.
        rootAnimation = null;
        currentElement = null;
        // With namespaces enabled, getName returns local names without a prefix, so prefixed tags
        // still match the names below.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // The input is decoded as UTF-8 whatever encoding the XML declaration states.
        parser.setInput(is, "utf-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = parser.getName();
                    AnimationNode node = null;
                    // Tag names are compared exactly, including case.
                    if (nodeName.equals("Animation")) {
                        node = new LayerAnimation(context);
                    } else if (nodeName.equals("AnimationElement")) {
                        node = new LayerElement(context);
                    } else if (nodeName.equals("alpha")) {
                        node = new AlphaNode();
                    } else if (nodeName.equals("scale")) {
                        node = new ScaleNode();
                    } else if (nodeName.equals("rotate")) {
                        node = new RotateNode();
                    } else if (nodeName.equals("translate")) {
                        node = new TranslateNode();
                    } else {
                        // An unknown start tag leaves the switch without reading attributes. Its
                        // children are still visited, and its end tag matches no branch.
                        break;
                    }
                    if (node != null) {
                        // Every attribute is handed over as a name and value string. The node
                        // decides what to keep.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            node.setAttribute(parser.getAttributeName(i),
                                    parser.getAttributeValue(i));
                        }
                        if (node instanceof AlphaNode) {
                            alphaElement = (AlphaNode) node;
                        } else if (node instanceof ScaleNode) {
                            scaleElement = (ScaleNode) node;
                        } else if (node instanceof RotateNode) {
                            rotateElement = (RotateNode) node;
                        } else if (node instanceof TranslateNode) {
                            translateElement = (TranslateNode) node;
                        } else if (node instanceof LayerElement) {
                            currentElement = (LayerElement) node;
                        } else if (node instanceof LayerAnimation) {
                            rootAnimation = (LayerAnimation) node;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    nodeName = parser.getName();
                    if (nodeName.equals("Animation")) {
                        // do nothing
                    } else if (nodeName.equals("AnimationElement")) {
                        // The element is added only when it closes, after all its transform nodes
                        // have been attached.
                        rootAnimation.addElement(currentElement);
                    } else {
                        // A transform end tag attaches the node most recently created for that
                        // kind to the current element.
                        if (nodeName.equals("alpha")) {
                            currentElement.addAlphaNode(alphaElement);
                        } else if (nodeName.equals("scale")) {
                            currentElement.addScaleNode(scaleElement);
                        } else if (nodeName.equals("rotate")) {
                            currentElement.addRotateNode(rotateElement);
                        } else if (nodeName.equals("translate")) {
                            currentElement.addTranslateNode(translateElement);
                        }
                    }
                    break;
            }
            // next skips to the following event. The loop ends at END_DOCUMENT, so the whole
            // stream is read before returning.
            event = parser.next();
        }
        return rootAnimation;
    }
}
