/*
 * Stand-in for Android's SAX parser factory, which Robolectric does not bring: the JVM's own
 * parser, but namespace-aware from the start as Android's is, so that handlers get each element's
 * local name. The build names it in the system property javax.xml.parsers.SAXParserFactory.
 */
package standin.platform;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory mJvmFactory = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        mJvmFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mJvmFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mJvmFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJvmFactory.getFeature(name);
    }
}
