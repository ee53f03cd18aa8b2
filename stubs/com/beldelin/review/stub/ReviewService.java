/*
 * Stand-in for the review service behind com.beldelin.platform.review.BeldelinReviewHttp, not the
 * real service. A small HTTP server on 127.0.0.1 that keeps users, reviews, likes and reports in
 * memory and answers every act=review.* request the client sends, plus one operator action,
 * act=review.settop (reply_id, istop "0" to unpin), which pins a review of an item.
 * Run: java -cp <android-all jar>:<classes> com.beldelin.review.stub.ReviewService [port]
 */
package com.beldelin.review.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;

public class ReviewService {
    private static class User {
        String name = "", icon = "", ext = "", ext1 = "", ext2 = "";
    }

    private static class Review {
        String id, itemId, parentId, uid, toUid, appId, text, date;
        int level;
        boolean shown = true, read, top;
        final Set<String> likes = new HashSet<String>();
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Review> reviews = new LinkedHashMap<String, Review>();
    private final List<String[]> reports = new ArrayList<String[]>();
    private long seq;
    private HttpServer server;

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) {
        ReviewService service = new ReviewService();
        service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("review service stand-in at " + service.url());
    }

    /**
     * Synchronized, so requests change the shared maps one at a time. Any exception from act
     * becomes retcode 1, still sent with HTTP status 200.
     */
    private synchronized void answer(HttpExchange ex) throws IOException {
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> p = new HashMap<String, String>();
        parse(body.hasNext() ? body.next() : "", p);
        parse(ex.getRequestURI().getRawQuery(), p); // the form body wins over the query string
        String reply;
        try {
            reply = act(get(p, "act"), p).toString();
        } catch (Exception e) {
            reply = "{\"retcode\":1,\"retmsg\":\"server error\",\"data\":\"\"}";
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Splits on & and then on the first =. A pair without = gets "", an empty key is dropped, and
     * a key already present is kept.
     */
    private static void parse(String s, Map<String, String> into) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty() && !into.containsKey(key)) {
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject reply(int retcode, String retmsg, Object data) throws JSONException {
        return new JSONObject().put("retcode", retcode).put("retmsg", retmsg).put("data", data);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** The positive number sent as key, or def. */
    private static int num(Map<String, String> p, String key, int def) {
        try {
            int n = Integer.parseInt(get(p, key).trim());
            return n > 0 ? n : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Token, item and reply_id are looked up for every act. An unknown token gives a null uid,
     * which newmessagecount and the acts after it refuse with retcode 2.
     */
    private JSONObject act(String act, Map<String, String> p) throws JSONException {
        String uid = tokens.get(get(p, "token"));
        String item = get(p, "item_id");
        Review r = reviews.get(get(p, "reply_id"));
        if ("review.init".equals(act)) {
            String id = get(p, "uid");
            if (id.isEmpty()) {
                return reply(1, "uid is empty", "");
            }
            User u = users.containsKey(id) ? users.get(id) : new User();
            users.put(id, u);
            u.name = get(p, "uname");
            u.icon = get(p, "icon_url");
            u.ext = get(p, "ext");
            u.ext1 = get(p, "ext1");
            u.ext2 = get(p, "ext2");
            String token = UUID.randomUUID().toString();
            tokens.put(token, id);
            return reply(0, "ok", token);
        } else if ("review.getlistcount".equals(act)) {
            return reply(0, "ok", new JSONObject().put("total", children("0", item).size()));
        } else if ("review.getlist".equals(act)) {
            String parent = p.containsKey("parent_id") ? get(p, "parent_id") : "0";
            Review root = "0".equals(parent) ? null : reviews.get(parent);
            if (!"0".equals(parent) && (root == null || !root.shown)) {
                return reply(3, "no such review", "");
            }
            List<Review> ls = children(parent, item);
            if ("hot".equals(get(p, "sorttype"))) {
                Collections.sort(ls, new Comparator<Review>() {
                    public int compare(Review a, Review b) {
                        // Most likes come first. A tie puts the larger id first, compared as
                        // numbers so "10" comes before "9".
                        int d = b.likes.size() - a.likes.size();
                        return d != 0 ? d : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
                    }
                });
            } else {
                // children lists oldest first, so reversing gives newest first.
                Collections.reverse(ls);
            }
            int childSize = num(p, "child_pagesize", 0);
            JSONObject data = new JSONObject().put("list", page(ls, p, uid, childSize, false));
            if ("0".equals(parent)) {
                JSONArray arr = new JSONArray();
                for (Review c : ls) {
                    if (c.top) {
                        arr.put(json(c, uid, childSize, false));
                    }
                }
                data.put("toplist", arr);
            }
            return reply(0, "ok", data);
        } else if ("review.settop".equals(act)) {
            if (r == null || !r.shown || !"0".equals(r.parentId)) {
                return reply(3, "no such review", "");
            }
            r.top = !"0".equals(get(p, "istop"));
            return reply(0, "ok", "");
        } else if ("review.sendreport".equals(act)) {
            if (r == null || !r.shown) {
                return reply(3, "no such review", "");
            }
            reports.add(new String[] {uid == null ? "" : uid, r.id, item, get(p, "report_type"), get(p, "info")});
            return reply(0, "ok", "");
        } else if ("review.newmessagecount".equals(act)) {
            JSONObject data = new JSONObject().put("total", 0).put("item_id", item);
            if (uid == null) {
                return reply(2, "invalid token", data);
            }
            int total = 0;
            for (Review c : received(uid, item)) {
                total += c.read ? 0 : 1;
            }
            return reply(0, "ok", data.put("total", total));
        } else if (uid == null && act.matches("review\\.(add|setlike|delete|readmessage|message)")) {
            return reply(2, "invalid token", "");
        } else if ("review.add".equals(act)) {
            String text = get(p, "reply_text");
            String parent = p.containsKey("reply_id") ? get(p, "reply_id") : "0";
            if (text.trim().isEmpty()) {
                return reply(1, "text is empty", "");
            }
            if (!"0".equals(parent) && (r == null || !r.shown)) {
                return reply(3, "no such review", "");
            }
            Review c = new Review();
            // Ids count up from 1 per instance. A reply takes its parent's item and its parent's
            // level plus one, so a reply to a level-0 review gets level 1.
            c.id = String.valueOf(++seq);
            c.itemId = r == null ? item : r.itemId;
            c.parentId = r == null ? "0" : r.id;
            c.level = r == null ? 0 : r.level + 1;
            c.toUid = r == null ? "0" : r.uid;
            c.uid = uid;
            c.appId = get(p, "app_id");
            c.text = text;
            c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            reviews.put(c.id, c);
            return reply(0, "ok", c.id);
        } else if ("review.setlike".equals(act)) {
            if (r == null || !r.shown) {
                return reply(3, "no such review", "");
            }
            String like = get(p, "islike");
            if ("1".equals(like)) {
                r.likes.add(uid);
            } else if ("-1".equals(like)) {
                r.likes.remove(uid);
            } else {
                return reply(1, "islike must be 1 or -1", "");
            }
            return reply(0, "ok", r.likes.size());
        } else if ("review.delete".equals(act)) {
            if (r == null) {
                return reply(3, "no such review", "");
            }
            if (!r.uid.equals(uid)) {
                return reply(4, "not your review", "");
            }
            // The review leaves the map. Its descendants stay in it but are marked not shown.
            reviews.remove(r.id);
            hide(r.id);
            return reply(0, "ok", "");
        } else if ("review.readmessage".equals(act)) {
            String id = get(p, "reply_id");
            for (Review c : received(uid, item)) {
                if ("all".equals(id) || c.id.equals(id)) {
                    c.read = true;
                }
            }
            return reply(0, "ok", "");
        } else if ("review.message".equals(act)) {
            List<Review> ls = new ArrayList<Review>();
            if ("0".equals(get(p, "isreply"))) {
                for (Review c : reviews.values()) {
                    if (c.uid.equals(uid) && (item.isEmpty() || item.equals(c.itemId))) {
                        ls.add(c);
                    }
                }
            } else {
                ls = received(uid, item);
            }
            Collections.reverse(ls);
            int size = num(p, "pagesize", 10);
            // pagenum rounds up: 11 entries with pagesize 10 give (11 + 9) / 10 = 2, and none give
            // 0.
            return reply(0, "ok", new JSONObject()
                    .put("list", page(ls, p, uid, num(p, "child_pagesize", 0), true))
                    .put("curpage", num(p, "page", 1))
                    .put("pagenum", (ls.size() + size - 1) / size));
        }
        return reply(1, "unknown act " + act, "");
    }

    /** Shown replies to parentId, oldest first; with parentId "0", the item's shown reviews. */
    private List<Review> children(String parentId, String item) {
        List<Review> ls = new ArrayList<Review>();
        for (Review c : reviews.values()) {
            if (c.shown && c.parentId.equals(parentId) && (!"0".equals(parentId) || c.itemId.equals(item))) {
                ls.add(c);
            }
        }
        return ls;
    }

    /** Shown replies that others wrote to uid's shown reviews on the item, oldest first. */
    private List<Review> received(String uid, String item) {
        List<Review> ls = new ArrayList<Review>();
        for (Review c : reviews.values()) {
            Review parent = reviews.get(c.parentId);
            if (c.shown && !c.uid.equals(uid) && parent != null && parent.shown && parent.uid.equals(uid)
                    && (item.isEmpty() || item.equals(c.itemId))) {
                ls.add(c);
            }
        }
        return ls;
    }

    /** Replies of a deleted review leave every list but their author's own sent list. */
    private void hide(String parentId) {
        for (Review c : reviews.values()) {
            if (c.parentId.equals(parentId) && c.shown) {
                c.shown = false;
                hide(c.id);
            }
        }
    }

    private JSONArray page(List<Review> ls, Map<String, String> p, String uid, int childSize, boolean message)
            throws JSONException {
        int size = num(p, "pagesize", 10);
        // Page 2 with pagesize 10 starts at index 10. A page past the end gives an empty array.
        int from = (num(p, "page", 1) - 1) * size;
        JSONArray arr = new JSONArray();
        for (int i = from; i < ls.size() && i < from + size; i++) {
            JSONObject o = json(ls.get(i), uid, childSize, message);
            Review parent = reviews.get(ls.get(i).parentId);
            if (message && parent != null && parent.shown) {
                o.put("parent_info", json(parent, uid, childSize, true));
            }
            arr.put(o);
        }
        return arr;
    }

    private JSONObject json(Review r, String uid, int childSize, boolean message) throws JSONException {
        User u = users.get(r.uid);
        List<Review> kids = r.shown ? children(r.id, r.itemId) : new ArrayList<Review>();
        JSONArray list = new JSONArray();
        // Only the first childSize replies are nested, and each nests its own the same way. total
        // still counts them all, and childSize 0 nests none.
        for (int i = 0; i < kids.size() && i < childSize; i++) {
            list.put(json(kids.get(i), uid, childSize, message));
        }
        JSONObject o = new JSONObject()
                .put("reply_id", r.id).put("reply_text", r.text).put("item_id", r.itemId)
                .put("parent_id", r.parentId).put("user_id", r.uid).put("user_name", u.name)
                .put("icon_url", u.icon).put("ext", u.ext).put("ext1", u.ext1).put("ext2", u.ext2)
                .put("date_add", r.date).put("like", r.likes.size())
                .put("user_like", uid != null && r.likes.contains(uid) ? 1 : 0)
                .put("have_child", kids.isEmpty() ? 0 : 1)
                .put("childs", new JSONObject().put("total", kids.size()).put("list", list));
        if (message) {
            o.put("level", r.level).put("is_show", r.shown ? 1 : 0).put("to_user_id", r.toUid)
                    .put("app_id", r.appId);
        }
        return o;
    }
}
