// Stand-in helper shared by both JxBrowser stand-ins: written from the library's call sites; not the vendor's code.
// Read-only JEditorPane showing a Page: show(page) (any thread); Listener gets link clicks (with the click, left or middle
// button), hovers (null on leaving), right-clicks (point, link or null, href as written or null, selection or null) and
// form submits (url = action?fields#anchor, method), on the EDT.
// A text selection made in the view becomes the page's selection; highlight(text, nth, matchCase) only shows a find match.
package standin;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.*;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.net.*;
import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.*;
import javax.swing.text.html.*;

public class PageView extends JEditorPane {
    public interface Listener {
        default void linkClicked(String url, InputEvent click) {}
        default void linkHover(String url) {}
        default void rightClick(Point p, String link, String href, String selection) {}
        default void formSubmit(String url, String method) {}
    }

    private volatile Page page;

    public PageView(Listener l) {
        setEditable(false);
        HTMLEditorKit kit = new HTMLEditorKit();
        kit.setAutoFormSubmission(false);
        setEditorKit(kit);
        addHyperlinkListener(e -> {
            if (e instanceof FormSubmitEvent) {
                FormSubmitEvent f = (FormSubmitEvent) e;
                String a = f.getURL() != null ? f.getURL().toString() : resolve(f.getDescription()), d = f.getData();
                if (a.endsWith("?" + d)) a = a.substring(0, a.length() - d.length() - 1);
                l.formSubmit(a.replaceFirst("[?#].*$", "") + "?" + d + a.replaceFirst("^[^#]*", ""), f.getMethod().name());
            } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) l.linkClicked(link(e), e.getInputEvent());
            else l.linkHover(e.getEventType() == HyperlinkEvent.EventType.ENTERED ? link(e) : null);
        });
        addCaretListener(e -> {
            String s = getSelectedText();
            Page p = page;
            if (p != null && s != null && !s.isEmpty() && !s.equals(p.selection())) p.select(s);
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { popup(e); }
            public void mouseReleased(MouseEvent e) { popup(e); }
            public void mouseClicked(MouseEvent e) {
                String u = SwingUtilities.isMiddleMouseButton(e) ? linkAt(e.getPoint()) : null;
                if (u != null) l.linkClicked(u, e);
            }
            private void popup(MouseEvent e) {
                if (!e.isPopupTrigger() && !(SwingUtilities.isRightMouseButton(e) && e.getID() == MouseEvent.MOUSE_PRESSED)) return;
                Page p = page;
                String sel = getSelectedText(), href = hrefAt(e.getPoint());
                l.rightClick(e.getPoint(), href == null ? null : resolve(href), href, sel != null && !sel.isEmpty() ? sel : p == null ? null : p.selection());
            }
        });
    }

    /** Marks the nth occurrence of text in the view (any thread), leaving the page's selection as it is. */
    public void highlight(String text, int nth, boolean matchCase) {
        SwingUtilities.invokeLater(() -> {
            getHighlighter().removeAllHighlights();
            try {
                String t = getDocument().getText(0, getDocument().getLength());
                int i = -1;
                for (int k = 0; k <= nth && text != null && (k == 0 || i >= 0); k++) i = Page.next(t, text, i + 1, matchCase);
                if (i < 0) return;
                getHighlighter().addHighlight(i, i + text.length(), new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
                Rectangle2D r = modelToView2D(i);
                if (r != null) scrollRectToVisible(r.getBounds());
            } catch (BadLocationException e) { /* the view changed meanwhile */ }
        });
    }

    public void show(Page p) {
        page = p;
        SwingUtilities.invokeLater(() -> {
            if (page != p) return;
            HTMLEditorKit kit = (HTMLEditorKit) getEditorKit();
            HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            try { doc.setBase(new URL(p.url)); } catch (Exception e) { /* no base */ }
            // Script elements are removed before parsing, so no page script ever runs in this
            // stub, unlike JxBrowser, whose Chromium engine runs them.
            try { kit.read(new StringReader(p.html.replaceAll("(?is)<script\\b.*?</script\\s*>", "")), doc, 0); }
            catch (Exception e) { /* shown as far as parsed */ }
            setDocument(doc);
        });
    }

    private String link(HyperlinkEvent e) { return e.getURL() != null && !String.valueOf(e.getDescription()).startsWith("#") ? e.getURL().toString() : resolve(e.getDescription()); }

    private String resolve(String href) {
        Page p = page;
        return p == null ? href : p.resolve(href);
    }

    /** The link under a point of this view, or null. */
    public String linkAt(Point pt) {
        String href = hrefAt(pt);
        return href == null ? null : resolve(href);
    }

    private String hrefAt(Point pt) {
        int pos = viewToModel2D(pt);
        if (pos < 0 || !(getDocument() instanceof HTMLDocument)) return null;
        Element el = ((HTMLDocument) getDocument()).getCharacterElement(pos);
        Object a = el.getAttributes().getAttribute(HTML.Tag.A);
        Object href = a instanceof AttributeSet ? ((AttributeSet) a).getAttribute(HTML.Attribute.HREF) : null;
        return href == null ? null : href.toString();
    }
}
