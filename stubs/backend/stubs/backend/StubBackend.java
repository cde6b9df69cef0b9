// Stand-in for the app's backend servers (the *.example hosts in stubs/hosts): one in-memory JSON server on
// 127.0.0.1:80 and, with TLS, :443. Seeded from stubs/seed.json; stores what the app sends and computes every
// answer from that data and the request. Tests call startOnce(); main() runs it by hand.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend implements HttpHandler {
    private static final String STARTED = "stub.backend.started";
    private static final int PAGE = 5;
    private static final double NEAR_KM = 50;
    private static final Map<String, String[]> LIST_STATES = new HashMap<>();
    static {
        // OrderListActivity sends "0".."3"; 退款/售后 ("3") holds the refundable and the refund states.
        LIST_STATES.put("0", new String[]{"0"});
        LIST_STATES.put("1", new String[]{"1"});
        LIST_STATES.put("2", new String[]{"2"});
        LIST_STATES.put("3", new String[]{"3", "4", "5"});
    }

    private final JSONObject db;
    private final Random random = new Random();
    private int seq;

    StubBackend(JSONObject seed) {
        db = seed;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stub backend on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM: each Robolectric sandbox has its own copy of this class, so a System property guards. */
    public static void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                String ks = System.getProperty("javax.net.ssl.trustStore", "target/stub-backend.jks");
                char[] pw = "changeit".toCharArray();
                if (!new File(ks).exists()) makeKeyStore(ks);
                KeyStore store = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(ks)) {
                    store.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/seed.json"))), StandardCharsets.UTF_8);
                StubBackend backend = new StubBackend(new JSONObject(seed));
                ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "stub-backend");
                    t.setDaemon(true);
                    return t;
                });
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                    s.createContext("/", backend);
                    s.setExecutor(pool);
                    s.start();
                }
                System.setProperty(STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("stub backend did not start", e);
            }
        }
    }

    private static void makeKeyStore(String path) throws Exception {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=backend.example", "-ext", "SAN=dns:backend.example,dns:www.shop.example",
                "-validity", "3650", "-storetype", "JKS", "-keystore", path, "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(new File(parent, "stub-backend-keytool.log")).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed, see " + parent + "/stub-backend-keytool.log");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject answer;
            if (p.containsKey("bankcard") && !(ex instanceof HttpsExchange)) {
                status = 403; // a bank card is taken over TLS only
                answer = o("state", "403");
            } else {
                synchronized (this) {
                    answer = answer(ex.getRequestURI().getPath(), p);
                }
            }
            if (answer == null) {
                status = 404;
                answer = o("state", "404");
            }
            body = answer.toString();
        } catch (Exception e) {
            status = 500;
            body = "{\"state\":\"error\"}";
            e.printStackTrace();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/v2/getHome": {
                JSONObject r = page("product_item", shopItems(near(all("shops"), p)), p);
                return r.has("product_item") ? r.put("banner", db.getJSONArray("banners")) : r;
            }
            case "/api/getShopList": {
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject s : all("shops"))
                    if ("0".equals(p.get("colid")) || s.getString("colid").equals(p.get("colid"))) shops.add(s);
                return page("shop_item", shopItems(near(shops, p)), p);
            }
            case "/api/getCols":
                return o("state", "success", "shop_item", db.getJSONArray("cols"));
            case "/api/getShop": return getShop(p);
            case "/api/getProduct": return getProduct(p);
            case "/api/favShop": return fav("fav_shops", "shops", p.get("shop_id"), p);
            case "/api/favProduct": return fav("fav_products", "products", p.get("product_id"), p);
            case "/api/loadComment": return list("comment_item", comments("product_id", p.get("product_id"), 0));
            case "/api/loadCommentForShop": return list("comment_item", comments("shop_id", p.get("shop_id"), 0));
            case "/api/v2/getDishes": {
                List<JSONObject> dishes = new ArrayList<>();
                for (JSONObject d : select("dishes", "shop_id", p.get("shop_id")))
                    dishes.add(o("id", d.getString("id"), "name", d.getString("name"), "price", d.getString("price")));
                return list("dishes_item", dishes);
            }
            case "/api/v2/addOrderForDishes": return addOrderForDishes(p);
            case "/api/addOrder": return addOrder(p);
            case "/api/getOrderList": {
                List<JSONObject> items = new ArrayList<>();
                String[] states = LIST_STATES.getOrDefault(p.get("state"), new String[0]);
                for (JSONObject od : newestFirst(select("orders", "uid", p.get("uid"))))
                    for (String st : states)
                        if (st.equals(od.getString("state"))) items.add(orderItem(od));
                return list("item", items);
            }
            case "/api/getOrderInfo": {
                JSONObject od = order(p.get("order_number"), p.get("uid"));
                if (od == null || "0".equals(od.getString("state"))) return o("restate", "error");
                return o("restate", "success", "deadline", od.getString("deadline"),
                        "product_pic", orderItem(od).getString("product_pic"), "code", od.getJSONArray("code"));
            }
            case "/api/applyRefund": {
                JSONObject od = order(p.get("order_number"), p.get("uid"));
                if (od == null || !"3".equals(od.getString("state"))) return o("state", "error");
                od.put("state", "4");
                return o("state", "success");
            }
            case "/api/payOrder": return payOrder(p);
            case "/api/v2/getDishesInfo": {
                JSONObject od = order(p.get("order_number"), p.get("user_id"));
                if (od == null || !od.has("dishes")) return o("state", "nothing");
                JSONArray dishes = new JSONArray();
                JSONArray stored = od.getJSONArray("dishes");
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject d = stored.getJSONObject(i);
                    dishes.put(o("name", d.getString("name"), "price", d.getString("price"), "num", d.getInt("num")));
                }
                return o("state", "success", "title", find("shops", "id", od.getString("shop_id")).getString("name"),
                        "sumprice", od.getString("sumprice"), "dishes", dishes);
            }
            case "/api/addComment": return addComment(p);
            case "/api/getCoin": {
                JSONObject u = find("users", "id", p.get("uid"));
                if (u == null) return o("state", "nothing");
                JSONArray logs = new JSONArray();
                for (Object s : newestFirst(items(u.getJSONArray("coinlog")))) logs.put(o("Log", s));
                return o("state", "success", "coin", u.getString("coin"), "logitem", logs.length() == 0 ? "" : logs);
            }
            case "/api/v3/applyCoin": return applyCoin(p);
            case "/api/reg": return reg(p);
            case "/api/login": {
                for (JSONObject u : all("users"))
                    if (u.getString("telphone").equals(p.get("tel")) && u.getString("password").equals(p.get("pwd")))
                        return o("state", "success", "id", u.getInt("id"), "username", u.getString("username"),
                                "telphone", u.getString("telphone"), "touxiang", u.getString("touxiang"));
                return o("state", "error");
            }
            case "/api/v2/search": return search(p);
            case "/api/v2/getProductList": {
                List<JSONObject> products = new ArrayList<>();
                for (JSONObject s : near(all("shops"), p))
                    for (JSONObject pr : select("products", "shop_id", s.getString("id")))
                        if (pr.getString("type").equals(p.get("type"))) products.add(productItem(pr));
                return page("product_item", products, p);
            }
            case "/api/getFavProduct": return favList(p, "fav_products", "product_item");
            case "/api/getFavShop": return favList(p, "fav_shops", "shop_item");
            default:
                return null;
        }
    }

    private JSONObject getShop(Map<String, String> p) throws JSONException {
        JSONObject s = find("shops", "id", p.get("id"));
        if (s == null) return o("state", "nothing");
        JSONArray products = new JSONArray();
        for (JSONObject pr : select("products", "shop_id", s.getString("id")))
            products.put(o("id", pr.getString("id"), "name", pr.getString("title"), "pic", pr.getString("pic"),
                    "price", pr.getString("price"), "sales", pr.getInt("sales")));
        return o("state", products.length() > 0 ? "have_product" : "success", "fav_state", isFav(p.get("uid"), "fav_shops", s),
                "shop_pic", s.getString("thumbnail"), "shop_name", s.getString("name"), "shop_tel", s.getString("tel"),
                "shop_address", s.getString("address"), "comment_num", comments("shop_id", s.getString("id"), 0).size(),
                "shop_rate", s.getInt("rate"), "xuzhi", s.getString("xuzhi"), "product_item", products,
                "comment_item", new JSONArray(comments("shop_id", s.getString("id"), 3)));
    }

    private JSONObject getProduct(Map<String, String> p) throws JSONException {
        JSONObject pr = find("products", "id", p.get("id"));
        if (pr == null) return o("state", "nothing");
        JSONObject s = find("shops", "id", pr.getString("shop_id"));
        return o("state", "success", "shop_name", s.getString("name"), "fav_state", isFav(p.get("uid"), "fav_products", pr),
                "shop_tel", s.getString("tel"), "shop_address", s.getString("address"), "name", pr.getString("title"),
                "pic", pr.getString("pic"), "price", new BigDecimal(pr.getString("price")), "sales", pr.getInt("sales"),
                "rate", pr.getInt("rate"), "description", pr.getString("description"),
                "comment_num", comments("product_id", pr.getString("id"), 0).size(),
                "shop_method_longitude", s.getString("longitude"), "shop_method_latitude", s.getString("latitude"),
                "shop_method_string", s.getString("method"));
    }

    private JSONObject fav(String favKey, String table, String id, Map<String, String> p) throws JSONException {
        JSONObject u = find("users", "id", p.get("uid"));
        if (u == null || find(table, "id", id) == null) return o("state", "error");
        JSONArray favs = u.getJSONArray(favKey);
        for (int i = 0; i < favs.length(); i++) {
            if (favs.getString(i).equals(id)) {
                favs.remove(i);
                return o("state", "404");
            }
        }
        favs.put(id);
        return o("state", "200");
    }

    private JSONObject favList(Map<String, String> p, String favKey, String listKey) throws JSONException {
        JSONObject u = find("users", "id", p.get("uid"));
        List<JSONObject> items = new ArrayList<>();
        if (u != null) {
            for (Object id : newestFirst(items(u.getJSONArray(favKey)))) {
                if (favKey.equals("fav_shops")) items.add(shopItem(find("shops", "id", (String) id)));
                else items.add(productItem(find("products", "id", (String) id)));
            }
        }
        return list(listKey, items);
    }

    private JSONObject addOrder(Map<String, String> p) throws JSONException {
        JSONObject pr = find("products", "id", p.get("product_id"));
        int num = toInt(p.get("num"));
        if (pr == null || find("users", "id", p.get("uid")) == null || num < 1) return o("state", "nothing");
        BigDecimal sum = new BigDecimal(pr.getString("price")).multiply(BigDecimal.valueOf(num));
        JSONObject od = newOrder(p.get("uid"), "0", pr.getString("id"), pr.getString("shop_id"), num, sum);
        return o("state", "success", "order_number", od.getString("order_number"));
    }

    private JSONObject addOrderForDishes(Map<String, String> p) throws JSONException {
        JSONObject shop = find("shops", "id", p.get("shop_id"));
        if (shop == null || find("users", "id", p.get("user_id")) == null) return o("state", "error");
        JSONArray sent;
        try {
            sent = new JSONArray(p.get("dishes"));
        } catch (JSONException | NullPointerException e) {
            return o("state", "error");
        }
        JSONArray dishes = new JSONArray();
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject d = find("dishes", "id", sent.getJSONObject(i).optString("id"));
            int num = sent.getJSONObject(i).optInt("num");
            if (d == null || !d.getString("shop_id").equals(shop.getString("id")) || num < 1) continue;
            dishes.put(o("id", d.getString("id"), "name", d.getString("name"), "price", d.getString("price"), "num", num));
            sum = sum.add(new BigDecimal(d.getString("price")).multiply(BigDecimal.valueOf(num)));
            count += num;
        }
        if (count == 0) return o("state", "error");
        JSONObject od = newOrder(p.get("user_id"), "1", "0", shop.getString("id"), count, sum).put("dishes", dishes);
        return o("state", "success", "order_number", od.getString("order_number"));
    }

    private JSONObject newOrder(String uid, String type, String productId, String shopId, int num, BigDecimal sum) throws JSONException {
        LocalDateTime now = LocalDateTime.now();
        String number = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq % 10000);
        JSONObject od = o("order_number", number, "uid", uid, "type", type, "product_id", productId, "shop_id", shopId,
                "num", String.valueOf(num), "sumprice", sum.stripTrailingZeros().toPlainString(), "state", "0",
                "deadline", now.plusDays(90).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "code", new JSONArray());
        db.getJSONArray("orders").put(od);
        return od;
    }

    private JSONObject payOrder(Map<String, String> p) throws JSONException {
        JSONObject od = order(p.get("order_number"), p.get("uid"));
        if (od == null || !"0".equals(od.getString("state"))) return o("state", "error");
        int num = toInt(od.getString("num"));
        int codes = "1".equals(od.getString("type")) ? 1 : num;
        for (int i = 0; i < codes; i++)
            od.getJSONArray("code").put(o("code", String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000)), "state", "0"));
        od.put("state", "1");
        JSONObject pr = find("products", "id", od.getString("product_id"));
        if (pr != null) pr.put("sales", pr.getInt("sales") + num);
        return o("state", "success");
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {
        JSONObject od = order(p.get("order_number"), p.get("uid"));
        int rate = toInt(p.get("rate"));
        String content = p.get("content");
        if (od == null || !"2".equals(od.getString("state")) || rate < 1 || rate > 5 || content == null || content.isEmpty())
            return o("state", "error");
        db.getJSONArray("comments").put(o("uid", p.get("uid"), "product_id", od.getString("product_id"),
                "shop_id", od.getString("shop_id"), "rate", String.valueOf(rate), "content", content,
                "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
        od.put("state", "3");
        return o("state", "success");
    }

    private JSONObject applyCoin(Map<String, String> p) throws JSONException {
        JSONObject u = find("users", "id", p.get("uid"));
        if (u == null) return o("state", "error", "con", "用户不存在");
        BigDecimal amount, coin = new BigDecimal(u.getString("coin"));
        try {
            amount = new BigDecimal(p.get("number"));
        } catch (RuntimeException e) {
            return o("state", "error", "con", "金额有误");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) return o("state", "error", "con", "金额有误");
        if (amount.compareTo(coin) > 0) return o("state", "error", "con", "余额不足");
        String card = String.valueOf(p.get("bankcard"));
        u.put("coin", coin.subtract(amount).setScale(2).toPlainString());
        u.getJSONArray("withdrawals").put(o("name", p.get("name"), "bankcard", card, "bankname", p.get("bankname"),
                "tel", p.get("tel"), "number", amount.toPlainString()));
        u.getJSONArray("coinlog").put(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + " 提现 -"
                + amount.setScale(2).toPlainString() + "元 " + p.get("bankname") + "(尾号" + card.substring(Math.max(0, card.length() - 4)) + ")");
        return o("state", "success", "con", "提现申请已提交");
    }

    private JSONObject reg(Map<String, String> p) throws JSONException {
        String tel = p.get("tel"), name = p.get("name"), pwd = p.get("pwd");
        if (tel == null || tel.isEmpty() || name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) return o("state", "error");
        if (find("users", "username", name) != null) return o("state", "havename");
        if (find("users", "telphone", tel) != null) return o("state", "havetel");
        int id = 0;
        for (JSONObject u : all("users")) id = Math.max(id, u.getInt("id"));
        JSONObject u = o("id", id + 1, "username", name, "telphone", tel, "password", pwd, "touxiang", "http://shop.example/img/touxiang.png",
                "coin", "0.00", "coinlog", new JSONArray(), "withdrawals", new JSONArray(), "fav_products", new JSONArray(), "fav_shops", new JSONArray());
        db.getJSONArray("users").put(u);
        return o("state", "success", "id", id + 1, "touxiang", u.getString("touxiang"));
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String kw = p.get("keyword") == null ? "" : p.get("keyword").trim();
        JSONArray shops = new JSONArray();
        for (JSONObject s : kw.isEmpty() ? new ArrayList<JSONObject>() : all("shops")) {
            boolean nameHit = s.getString("name").contains(kw);
            JSONArray products = new JSONArray();
            for (JSONObject pr : select("products", "shop_id", s.getString("id")))
                if (nameHit || pr.getString("title").contains(kw))
                    products.put(o("id", pr.getString("id"), "name", pr.getString("title"), "price", pr.getString("price"), "sales", pr.getInt("sales")));
            if (nameHit || products.length() > 0)
                shops.put(o("shop_id", s.getString("id"), "shop_name", s.getString("name"), "shop_pic", s.getString("thumbnail"),
                        "shop_rate", s.getInt("rate"), "shop_district", s.getString("district"), "shop_method", s.getString("method"),
                        "product_item", products));
        }
        return shops.length() == 0 ? o("state", "nothing") : o("state", "success", "shop_item", shops);
    }

    // ---- views of the data ----

    private List<JSONObject> shopItems(List<JSONObject> shops) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject s : shops) items.add(shopItem(s));
        return items;
    }

    private JSONObject shopItem(JSONObject s) throws JSONException {
        return o("id", s.getString("id"), "name", s.getString("name"), "thumbnail", s.getString("thumbnail"), "rate", s.getInt("rate"),
                "district", s.getString("district"), "comment_num", comments("shop_id", s.getString("id"), 0).size(), "method", s.getString("method"));
    }

    private JSONObject productItem(JSONObject pr) throws JSONException {
        JSONObject s = find("shops", "id", pr.getString("shop_id"));
        return o("id", pr.getString("id"), "title", pr.getString("title"), "shop_name", s.getString("name"), "pic", pr.getString("pic"),
                "price", pr.getString("price"), "sales", pr.getInt("sales"), "method", s.getString("method"));
    }

    private JSONObject orderItem(JSONObject od) throws JSONException {
        JSONObject s = find("shops", "id", od.getString("shop_id"));
        JSONObject pr = find("products", "id", od.getString("product_id"));
        boolean dishes = "1".equals(od.getString("type"));
        return o("product_id", od.getString("product_id"), "product_name", dishes ? s.getString("name") + " 点餐" : pr.getString("title"),
                "shop_name", s.getString("name"), "product_pic", dishes ? s.getString("thumbnail") : pr.getString("pic"),
                "order_number", od.getString("order_number"), "num", od.getString("num"), "sumprice", od.getString("sumprice"),
                "deadline", od.getString("deadline"), "state", od.getString("state"), "type", od.getString("type"), "code", od.getJSONArray("code"));
    }

    /** Comments whose field equals value, newest first, at most max (0: all), as the app reads them. */
    private List<JSONObject> comments(String field, String value, int max) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : newestFirst(select("comments", field, value))) {
            if (max > 0 && items.size() == max) break;
            JSONObject u = find("users", "id", c.getString("uid"));
            items.add(o("username", u.getString("username"), "rate", c.getString("rate"), "time", c.getString("time"),
                    "touxiang", u.getString("touxiang"), "content", c.getString("content")));
        }
        return items;
    }

    private String isFav(String uid, String favKey, JSONObject item) throws JSONException {
        JSONObject u = find("users", "id", uid);
        return String.valueOf(u != null && items(u.getJSONArray(favKey)).contains(item.getString("id")));
    }

    private JSONObject order(String number, String uid) throws JSONException {
        JSONObject od = find("orders", "order_number", number);
        return od != null && od.getString("uid").equals(uid) ? od : null;
    }

    /** Shops within NEAR_KM of the request's latitude/longitude, nearest first; all shops when no location is sent. */
    private List<JSONObject> near(List<JSONObject> shops, Map<String, String> p) throws JSONException {
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("latitude"));
            lng = Double.parseDouble(p.get("longitude"));
        } catch (RuntimeException e) {
            return shops;
        }
        Map<JSONObject, Double> km = new HashMap<>();
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject s : shops) {
            double a = Math.toRadians(s.getDouble("latitude")), b = Math.toRadians(lat);
            double h = Math.pow(Math.sin((a - b) / 2), 2)
                    + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(s.getDouble("longitude") - lng) / 2), 2);
            km.put(s, 2 * 6371 * Math.asin(Math.sqrt(h)));
            if (km.get(s) <= NEAR_KM) near.add(s);
        }
        near.sort(Comparator.comparing(km::get));
        return near;
    }

    private JSONObject page(String key, List<JSONObject> items, Map<String, String> p) throws JSONException {
        int from = Math.max(0, toInt(p.get("offset")));
        return list(key, items.subList(Math.min(from, items.size()), Math.min(from + PAGE, items.size())));
    }

    private static JSONObject list(String key, List<JSONObject> items) throws JSONException {
        return items.isEmpty() ? o("state", "nothing") : o("state", "success", key, new JSONArray(items));
    }

    // ---- data access ----

    private List<JSONObject> all(String table) throws JSONException {
        return select(table, null, null);
    }

    private List<JSONObject> select(String table, String field, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray a = db.getJSONArray(table);
        for (int i = 0; i < a.length(); i++)
            if (field == null || a.getJSONObject(i).optString(field).equals(value)) rows.add(a.getJSONObject(i));
        return rows;
    }

    private JSONObject find(String table, String field, String value) throws JSONException {
        List<JSONObject> rows = select(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Object> items(JSONArray a) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.get(i));
        return list;
    }

    private static <T> List<T> newestFirst(List<T> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
