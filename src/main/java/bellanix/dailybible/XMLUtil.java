/*
 * Fetches a feed on a background thread and collects its first title, itunes:name and
 * itunes:author texts. parseForDetails starts a thread that downloads the document through
 * getContent and hands it to XmlParser, with this object as the listener. onText fills the fields
 * as text arrives, and onFinish then reports to XMLUtilListener on that same background thread.
 * Callers read podName and getDetails inside onParseOver.
 */
package bellanix.dailybible;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class XMLUtil implements XmlListener {

    String podUrl;
    String podName;
    String podDetails;
    String podAuthor;
    private XMLUtilListener listener;

    public XMLUtil(XMLUtilListener listener) {
        this.listener = listener;
    }

    // Initiates a parsing of the XML
    void parseForDetails(final String url) {
        podUrl = url;
        new Thread()
        {
            public void run() {
                try{
                    XmlParser.parse(getContent(url), XMLUtil.this);
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }.start();
    }

    // Fetches the contents through the HTTP client, falling back to a direct connection
    String getContent(String url) {
        // Any failure in fetchPage, including an HTTP error status, falls back to reading the raw
        // stream. If that also fails, the empty string is returned.
        String content = "";
        try {
            content = fetchPage(url);
        }
        catch (Exception e) {
            try(BufferedInputStream bstream = new BufferedInputStream(new URL(url).openConnection().getInputStream(), 1024)){
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

                byte[] buffer = new byte[512];
                int read;
                while((read = bstream.read(buffer)) != -1){
                    baos.write(buffer, 0, read);
                }

                try{
                    // Decodes the bytes as UTF-8, and only if that throws uses the platform
                    // default charset.
                    content = baos.toString("utf-8");
                }catch(Exception ex){
                    ex.printStackTrace();
                    content = baos.toString();
                }
            }catch(Exception ex){
                ex.printStackTrace();;
            }
        }
        return content;
    }

    // Fetches the URL using HTTP libraries
    String fetchPage(String url) throws Exception{
        // BasicResponseHandler returns the body as a string and throws for statuses of 300 and
        // above. The connection manager is shut down in finally, so each call uses and releases
        // its own client.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        BasicResponseHandler responseHandler = new BasicResponseHandler();

        try {
            return httpClient.execute(httpGet, responseHandler);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    // From XmlListener, keeps the first value found for each field
    @Override
    public void onText(String text, String tag) {
        // Text is unescaped as XML entities and then as HTML 4.0 entities. Each field keeps its
        // first value in document order, so later matching texts do not overwrite it.
        if (tag.equals("title")) {
            if(null == podName)
                podName = Entities.HTML40.unescape(Entities.XML.unescape(text));
        } else if (tag.equals("itunes:name")) {
            if(null == podDetails)
                podDetails = Entities.HTML40.unescape(Entities.XML.unescape(text));
        } else if (tag.equals("itunes:author")) {
            if(null == podAuthor)
                podAuthor = Entities.HTML40.unescape(Entities.XML.unescape(text));
        }
    }

    public String getDetails() {
        // Prefers itunes:name, then itunes:author, and otherwise returns an empty string.
        return null == podDetails ? null != podAuthor ? podAuthor : "" : podDetails;
    }

    @Override
    public void onFinish() {
        if (null != listener)
            listener.onParseOver(this);
    }

    public interface XMLUtilListener {
        void onParseOver(XMLUtil util);
    }

    /**
     * Tag events are ignored here; only text and the finish call matter.
     */
    @Override
    public void onStartTag(String tag, String attributes) {

    }

    @Override
    public void onStartTag(String tag){

    }

    @Override
    public void onEndTag(String tag) {

    }

}
