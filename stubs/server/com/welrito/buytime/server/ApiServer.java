// Stands in for BuyTime's own API server, which cannot be had: a small working replacement on the JDK's HttpServer,
// bound to 127.0.0.1, state in memory. The app POSTs {"module","action","param"} to the root and gets
// {"error":{"code","info"},"result":"<string>"}; uploads go to upload/index.php and are served back by GET.
package com.welrito.buytime.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {
    static final int PAGE_SIZE = 10;

    public static class User {
        public String id, mobile, password, username, timeno;
        public String avatar = "", age = "", realname = "", email = "", sign = "", workplace = "", skill = "",
                school = "", interests = "", description = "";
        public int sex;
        public long money;
        public String bankid = "", bankname = "", accountname = "", bankcard = "", bankzone = "";
        public final Set<String> friends = new LinkedHashSet<String>();
    }

    public static class Time {
        public String id, userid, title, catid, areaid, areaname, lat, lon, startdate, hour, price, address,
                description, addDate;
        public int datingsex, fee, status = 3, viewnum;
        public Integer orderid;
    }

    public static class Order {
        public int id, status = 1;
        public String ordersn, timeid, buyerid, sellerid, remark, ordertime, paymentname = "", charge;
        public long amount;
    }

    public static class Comment {
        public String timeid, userid, content, addDate;
    }

    public static class Review {
        public int orderid, star;
        public String timeid, buyerid, sellerid, content, addDate;
    }

    public static class Talk {
        public String id, userid, content, addDate;
        public List<String> pics = new ArrayList<String>();
    }

    public static class Movement {
        public String userid, name, adddate;
        public int status;
        public long amount, balance;
    }

    public static class Withdrawal {
        public String userid, bankid, adddate;
        public long amount;
        public int status;
    }

    public static class Note {
        public String kind, userid, about, typename, mobile, content, adddate;
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Time> times = new ArrayList<Time>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Review> reviews = new ArrayList<Review>();
    private final List<Talk> talks = new ArrayList<Talk>();
    private final List<Movement> movements = new ArrayList<Movement>();
    private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    private final List<Note> notes = new ArrayList<Note>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private String caller, issuedSid;
    private HttpServer http;
    private ExecutorService pool;

    public static ApiServer start(int port) {
        ApiServer server = new ApiServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ApiServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    server.route(ex);
                } catch (Throwable e) {
                    e.printStackTrace();
                    server.send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests and runs: the SMS outbox, crediting money, creating a user, reading state ----

    public synchronized String lastCode(String mobile, int type) {
        return codes.get(mobile + "#" + type);
    }

    public synchronized void credit(String userid, double amount) {
        User u = users.get(userid);
        long cents = Math.round(amount * 100);
        u.money += cents;
        move(u, "充值", 0, cents);
    }

    public synchronized User register(String mobile, String password, String username) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.mobile = mobile;
        u.password = password;
        u.username = username;
        u.timeno = String.valueOf(100000 + users.size() + 1);
        users.put(u.id, u);
        try {
            // Each user gets a chat account named by the user id, which the app logs into with "111111".
            EMChatManager.getInstance().createAccountOnServer(u.id, "111111");
        } catch (EaseMobException e) {
            // an account left from an earlier server in the same process
        }
        return u;
    }

    /** Runs one action in process as the given user (null: nobody); returns the reply the app would get. */
    public synchronized JSONObject call(String userid, String module, String action, JSONObject param) {
        return dispatch(module, action, param == null ? new JSONObject() : param, userid);
    }

    public synchronized User user(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String id) {
        return users.get(id);
    }

    public synchronized List<Time> times() {
        return new ArrayList<Time>(times);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    public synchronized List<Review> reviews() {
        return new ArrayList<Review>(reviews);
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<Comment>(comments);
    }

    public synchronized List<Talk> talks() {
        return new ArrayList<Talk>(talks);
    }

    public synchronized List<Movement> movements() {
        return new ArrayList<Movement>(movements);
    }

    public synchronized List<Withdrawal> withdrawals() {
        return new ArrayList<Withdrawal>(withdrawals);
    }

    /** Reports ("report") and guest messages ("guest"). */
    public synchronized List<Note> notes() {
        return new ArrayList<Note>(notes);
    }

    // ---- HTTP ----

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method) && path.startsWith("/upload/files/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path.substring("/upload/files/".length()));
            }
            if (data == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, data);
            }
        } else if ("GET".equals(method) && path.matches("/help/\\d+\\.html")) {
            String[] item = helpItem(path.substring(6, path.length() - 5));
            if (item == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + item[1] + "</title></head><body><h3>"
                        + item[1] + "</h3><p>" + item[2] + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("POST".equals(method) && path.equals("/upload/index.php")) {
            byte[] body = readAll(ex.getRequestBody());
            JSONObject reply;
            synchronized (this) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.equals("/")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            JSONObject reply;
            String newSid;
            synchronized (this) {
                issuedSid = null;
                JSONObject req;
                try {
                    req = JSON.parseObject(body);
                } catch (RuntimeException e) {
                    req = null;
                }
                if (req == null) {
                    reply = reply(400, "请求格式错误", null);
                } else {
                    JSONObject param = req.getJSONObject("param");
                    reply = dispatch(req.getString("module"), req.getString("action"),
                            param == null ? new JSONObject() : param, sid == null ? null : sessions.get(sid));
                }
                newSid = issuedSid;
            }
            if (newSid != null) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/");
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith("sid=")) {
                return p.substring(4);
            }
        }
        return null;
    }

    private JSONObject upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return reply(400, "上传格式错误", null);
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length + 2;
            int headEnd = indexOf(body, gap, headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                int fn = head.indexOf("filename=\"");
                String name = fn < 0 ? "" : head.substring(fn + 10, head.indexOf('"', fn + 10));
                int dot = name.lastIndexOf('.');
                String ext = dot < 0 ? "" : name.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
                byte[] data = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String stored = (files.size() + 1) + ext;
                files.put(stored, data);
                return reply(200, "", obj("url", baseUrl() + "upload/files/" + stored).toJSONString());
            }
            at = next;
        }
        return reply(400, "请选择上传的文件", null);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject reply(int code, String info, String result) {
        return obj("error", obj("code", code, "info", info), "result", result == null ? "" : result);
    }

    private JSONObject dispatch(String module, String action, JSONObject p, String sessionUser) {
        caller = sessionUser;
        issuedSid = null;
        try {
            Object result = act(module + "/" + action, p);
            return reply(200, "", result instanceof String ? (String) result : JSON.toJSONString(result));
        } catch (Refusal r) {
            return reply(r.code, r.getMessage(), null);
        }
    }

    // ---- the actions ----

    private Object act(String name, JSONObject p) {
        if (name.equals("User/UserLogin")) {
            String account = str(p, "account").isEmpty() ? str(p, "mobile") : str(p, "account");
            User u = user(account);
            if (u == null || !u.password.equals(str(p, "password"))) {
                throw new Refusal(401, "账号或密码错误");
            }
            login(u);
            return userJson(u);
        } else if (name.equals("User/UserRegister")) {
            String mobile = str(p, "mobile");
            if (user(mobile) != null) {
                throw new Refusal(400, "该手机号已注册");
            }
            need(p, "username", "请输入昵称");
            need(p, "password", "请输入密码");
            useCode(mobile, 1, str(p, "verifycode"));
            User u = register(mobile, str(p, "password"), str(p, "username"));
            login(u);
            return userJson(u);
        } else if (name.equals("User/FindPassword")) {
            User u = user(str(p, "mobile"));
            if (u == null) {
                throw new Refusal(404, "该手机号未注册");
            }
            need(p, "password", "请输入密码");
            useCode(u.mobile, 2, str(p, "verifycode"));
            u.password = str(p, "password");
            login(u);
            return userJson(u);
        } else if (name.equals("User/UpdatePassword")) {
            User u = str(p, "mobile").isEmpty() ? me(p) : user(str(p, "mobile"));
            if (u == null || !u.password.equals(str(p, "password"))) {
                throw new Refusal(400, "原密码错误");
            }
            u.password = need(p, "newpassword", "请输入新密码");
            return userJson(u);
        } else if (name.equals("User/GetUserDetail")) {
            return userJson(me(p));
        } else if (name.equals("User/GetUserReviewsList")) {
            User target = me(p);
            List<Object> list = new ArrayList<Object>();
            for (int i = reviews.size() - 1; i >= 0; i--) {
                Review r = reviews.get(i);
                if (r.sellerid.equals(target.id)) {
                    User buyer = users.get(r.buyerid);
                    Time t = time(r.timeid);
                    list.add(obj("id", r.timeid, "title", t == null ? "" : t.title, "avatar", buyer.avatar,
                            "sex", String.valueOf(buyer.sex), "username", buyer.username, "addDate", r.addDate,
                            "content", r.content, "star", String.valueOf(r.star)));
                }
            }
            return page(list, p);
        } else if (name.equals("User/AddFriend")) {
            User target = byId(str(p, "userid"));
            User mine = str(p, "myuserid").isEmpty() ? session() : byId(str(p, "myuserid"));
            if (mine == target) {
                throw new Refusal(400, "不能添加自己为好友");
            }
            if (!mine.friends.add(target.id)) {
                throw new Refusal(400, "TA已经是您的好友");
            }
            return userJson(target);
        } else if (name.equals("User/SendReportMsg")) {
            User target = byId(str(p, "userid"));
            User mine = str(p, "myuserid").isEmpty() ? session() : byId(str(p, "myuserid"));
            need(p, "content", "请输入描述");
            need(p, "typename", "请选择投诉类型");
            note("report", mine.id, target.id, str(p, "typename"), "", str(p, "content"));
            return "提交成功";
        } else if (name.equals("User/GetUserOrderList")) {
            return ranking(p);
        } else if (name.equals("User/GetFriendList")) {
            List<Object> list = new ArrayList<Object>();
            for (String id : me(p).friends) {
                list.add(userJson(users.get(id)));
            }
            return page(list, p);
        } else if (name.equals("User/DelFriend")) {
            if (!me(p).friends.remove(str(p, "fuserid"))) {
                throw new Refusal(404, "TA不是您的好友");
            }
            return "删除成功";
        } else if (name.equals("User/SendGuestMsg")) {
            need(p, "content", "请输入描述内容");
            need(p, "mobile", "请输入电话号码");
            note("guest", str(p, "userid").isEmpty() ? caller : str(p, "userid"), "", "", str(p, "mobile"),
                    str(p, "content"));
            return "提交成功";
        } else if (name.equals("Sms/SendVerifyCode")) {
            return sendCode(p);
        } else if (name.equals("Area/GetAreaList")) {
            JSONArray list = new JSONArray();
            for (String[] a : AREAS) {
                list.add(obj("areaid", a[0], "areaname", a[1]));
            }
            return list;
        } else if (name.equals("Time/SearchTimeList") || name.equals("Time/GetTimeList")) {
            return timeList(p, name.equals("Time/SearchTimeList"));
        } else if (name.equals("Time/GetTimeDetail")) {
            return timeJson(timeOf(p));
        } else if (name.equals("Time/SendTimeMsg")) {
            return publish(p);
        } else if (name.equals("Time/GetTimeViewMsg")) {
            Time t = timeOf(p);
            t.viewnum++;
            return String.valueOf(t.viewnum);
        } else if (name.equals("Time/GetMyTimeList")) {
            return myTimes(p);
        } else if (name.equals("Time/DelTime")) {
            User u = me(p);
            Time t = timeOf(p);
            if (!t.userid.equals(u.id)) {
                throw new Refusal(403, "只能删除自己发布的时间");
            }
            if (t.orderid != null) {
                throw new Refusal(400, "已售出的时间不能删除");
            }
            for (Order o : orders) {
                if (o.timeid.equals(t.id) && o.status == 1) {
                    o.status = 6;
                }
            }
            times.remove(t);
            return "删除成功";
        } else if (name.equals("Pay/GetPayDetail")) {
            return publicInfo(orderOf(p, me(p)));
        } else if (name.equals("Pay/SendOrderMsg")) {
            return newOrder(p);
        } else if (name.equals("Pay/BalancePay")) {
            return balancePay(p);
        } else if (name.equals("Pay/PingPay")) {
            return pingPay(p);
        } else if (name.equals("Comment/GetCommentList")) {
            Time t = timeOf(p);
            List<Object> list = new ArrayList<Object>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                if (c.timeid.equals(t.id)) {
                    User u = users.get(c.userid);
                    list.add(obj("avatar", u.avatar, "username", u.username, "content", c.content, "addDate", c.addDate));
                }
            }
            return page(list, p);
        } else if (name.equals("Comment/SendCommentMsg")) {
            User u = me(p);
            Time t = timeOf(p);
            Comment c = new Comment();
            c.content = need(p, "content", "请输入评论内容");
            c.timeid = t.id;
            c.userid = u.id;
            c.addDate = now();
            comments.add(c);
            return "评论成功";
        } else if (name.equals("Category/GetCategoryList")) {
            JSONArray list = new JSONArray();
            for (String[] c : CATEGORIES) {
                if (c[2].equals(str(p, "catid"))) {
                    list.add(category(c));
                }
            }
            return list;
        } else if (name.equals("Category/GetCategoryAllList")) {
            JSONArray list = new JSONArray();
            for (String[] top : CATEGORIES) {
                if (top[2].isEmpty()) {
                    JSONObject o = category(top);
                    JSONArray sub = new JSONArray();
                    for (String[] c : CATEGORIES) {
                        if (c[2].equals(top[0])) {
                            sub.add(category(c));
                        }
                    }
                    o.put("cat", sub);
                    list.add(o);
                }
            }
            return list;
        } else if (name.equals("Member/UpdateUser")) {
            return updateUser(p);
        } else if (name.equals("Member/UpdateMobile")) {
            User u = me(p);
            String mobile = need(p, "mobile", "请输入新手机号");
            if (mobile.equals(u.mobile)) {
                throw new Refusal(400, "新手机号不能与旧手机相同");
            }
            if (user(mobile) != null) {
                throw new Refusal(400, "该手机号已被注册");
            }
            useCode(mobile, 5, str(p, "verifycode"));
            u.mobile = mobile;
            return "修改成功";
        } else if (name.equals("Order/GetOrderList")) {
            User u = me(p);
            int type = num(p, "type", 0);
            List<Object> list = new ArrayList<Object>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.buyerid.equals(u.id) && o.status >= 4
                        && (type == 0 || (type == 1 && o.status == 4) || (type == 2 && o.status == 5))) {
                    list.add(orderJson(o));
                }
            }
            return page(list, p);
        } else if (name.equals("Order/GetOrderDetail")) {
            return orderJson(orderOf(p, me(p)));
        } else if (name.equals("Order/UpdateOrderMsg")) {
            return cancelOrder(p);
        } else if (name.equals("Order/SendOrderPayMsg")) {
            return review(p);
        } else if (name.equals("Talk/SendTalkMsg")) {
            User u = me(p);
            Talk t = new Talk();
            for (String url : str(p, "picurls").split("\\|")) {
                if (!url.trim().isEmpty()) {
                    t.pics.add(url.trim());
                }
            }
            t.content = str(p, "content");
            if (t.content.isEmpty() && t.pics.isEmpty()) {
                throw new Refusal(400, "请输入文字或选择图片");
            }
            t.id = String.valueOf(++seq);
            t.userid = u.id;
            t.addDate = now();
            talks.add(t);
            return t.id;
        } else if (name.equals("Talk/DelTalk")) {
            User u = me(p);
            for (Talk t : talks) {
                if (t.id.equals(str(p, "id"))) {
                    if (!t.userid.equals(u.id)) {
                        throw new Refusal(403, "只能删除自己的动态");
                    }
                    talks.remove(t);
                    return "删除成功";
                }
            }
            throw new Refusal(404, "该动态不存在");
        } else if (name.equals("Talk/GetUserTalkList")) {
            User u = me(p);
            List<Object> list = new ArrayList<Object>();
            for (int i = talks.size() - 1; i >= 0; i--) {
                Talk t = talks.get(i);
                if (t.userid.equals(u.id)) {
                    list.add(obj("id", t.id, "content", t.content, "addDate", t.addDate, "username", u.username,
                            "avatar", u.avatar, "sex", String.valueOf(u.sex), "smallpic", t.pics, "bigpic", t.pics));
                }
            }
            return page(list, p);
        } else if (name.equals("News/GetHelpList")) {
            JSONArray list = new JSONArray();
            for (String[] h : HELP) {
                list.add(obj("id", h[0], "title", h[1], "url", baseUrl() + "help/" + h[0] + ".html"));
            }
            return list;
        } else if (name.equals("Money/GetBankList")) {
            JSONArray list = new JSONArray();
            for (String[] b : BANKS) {
                list.add(obj("bankid", b[0], "bankname", b[1]));
            }
            return list;
        } else if (name.equals("Money/BindBankCard")) {
            return bindCard(p);
        } else if (name.equals("Money/SendWithDrawalMsg")) {
            return withdraw(p);
        } else if (name.equals("Money/GetConsumeList")) {
            User u = me(p);
            List<Object> list = new ArrayList<Object>();
            for (int i = movements.size() - 1; i >= 0; i--) {
                Movement m = movements.get(i);
                if (m.userid.equals(u.id)) {
                    list.add(obj("name", m.name, "adddate", m.adddate, "amount", money(m.amount),
                            "balance", money(m.balance), "status", m.status));
                }
            }
            return page(list, p);
        }
        throw new Refusal(404, "未知的接口：" + name);
    }

    /**
     * No SMS is sent: the code is only stored under "mobile#type", where useCode checks it once
     * and lastCode lets tests read it.
     */
    private String sendCode(JSONObject p) {
        String mobile = str(p, "mobile");
        int type = num(p, "type", 0);
        if (!mobile.matches("\\d{11}")) {
            throw new Refusal(400, "请输入正确的手机号");
        }
        if (type < 1 || type > 5) {
            throw new Refusal(400, "验证码类型错误");
        }
        if ((type == 1 || type == 5) && user(mobile) != null) {
            throw new Refusal(400, type == 1 ? "该手机号已注册" : "该手机号已被注册");
        }
        if (type == 2 && user(mobile) == null) {
            throw new Refusal(404, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "#" + type, code);
        return "验证码已发送";
    }

    private void useCode(String mobile, int type, String code) {
        String key = mobile + "#" + type;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            throw new Refusal(400, "验证码错误");
        }
        codes.remove(key);
    }

    private Object updateUser(JSONObject p) {
        User u = me(p);
        if (p.containsKey("username")) {
            u.username = need(p, "username", "请输入昵称");
        }
        for (String k : new String[] {"avatar", "realname", "age", "email", "sign", "skill", "workplace", "school",
                "interests", "description"}) {
            if (p.containsKey(k)) {
                try {
                    User.class.getField(k).set(u, str(p, k));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (p.containsKey("sex")) {
            u.sex = num(p, "sex", 0) == 0 ? 0 : 1;
        }
        return "修改成功";
    }

    private Object publish(JSONObject p) {
        User u = me(p);
        Time t = new Time();
        t.title = need(p, "title", "请输入主题");
        t.catid = str(p, "catid");
        if (cat(t.catid) == null) {
            throw new Refusal(400, "请选择类型");
        }
        t.areaname = need(p, "areaname", "请选择城市");
        t.startdate = need(p, "startdate", "请选择开始时间");
        if (parseDate(t.startdate) == null) {
            throw new Refusal(400, "开始时间格式不正确");
        }
        t.hour = number(need(p, "hour", "请输入时间"), "请输入正确的时间");
        t.price = number(need(p, "price", "请输入价格"), "请输入正确的价格");
        t.address = need(p, "address", "请输入地点");
        t.description = str(p, "description");
        t.areaid = str(p, "areaid");
        t.lat = str(p, "lat");
        t.lon = str(p, "lon");
        t.datingsex = num(p, "sex", 0);
        t.fee = num(p, "fee", 0);
        t.userid = u.id;
        t.id = String.valueOf(++seq);
        t.addDate = now();
        times.add(t);
        return t.id;
    }

    private Object timeList(JSONObject p, boolean search) {
        String keywords = str(p, "keywords");
        String catid = str(p, "catid");
        String areaid = str(p, "areaid");
        String areaname = city(str(p, "areaname"));
        List<Time> found = new ArrayList<Time>();
        for (int i = times.size() - 1; i >= 0; i--) {
            Time t = times.get(i);
            if (!areaid.isEmpty() && !t.areaid.isEmpty() ? !areaid.equals(t.areaid)
                    : !areaname.isEmpty() && !areaname.equals(city(t.areaname))) {
                continue;
            }
            String[] c = cat(t.catid);
            if (!catid.isEmpty() && !catid.equals(t.catid) && !catid.equals(c[2])) {
                continue;
            }
            if (!keywords.isEmpty()) {
                String text = t.title + " " + t.description + " " + t.address + " " + c[1] + " "
                        + users.get(t.userid).username;
                if (!text.contains(keywords)) {
                    continue;
                }
            }
            found.add(t);
        }
        if (!search && num(p, "order", 3) == 2) {
            final double lat = decimal(str(p, "lat")), lon = decimal(str(p, "lon"));
            Collections.sort(found, new Comparator<Time>() {
                public int compare(Time a, Time b) {
                    return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
                }
            });
        }
        List<Object> list = new ArrayList<Object>();
        for (Time t : found) {
            list.add(timeJson(t));
        }
        return page(list, p);
    }

    private static double distance(double lat, double lon, Time t) {
        double tlat = decimal(t.lat), tlon = decimal(t.lon);
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(tlat) || Double.isNaN(tlon)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(tlat - lat), dLon = Math.toRadians(tlon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(tlat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object myTimes(JSONObject p) {
        User u = me(p);
        int type = num(p, "type", 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = times.size() - 1; i >= 0; i--) {
            Time t = times.get(i);
            int status = status(t);
            if (!t.userid.equals(u.id) || (type == 1 && status != 3) || (type == 2 && status != 4 && status != 5)) {
                continue;
            }
            JSONArray buyers = new JSONArray();
            if (t.orderid != null) {
                Order order = orders.get(t.orderid - 1);
                JSONObject buyer = userJson(users.get(order.buyerid));
                buyer.put("ordertime", order.ordertime);
                buyers.add(buyer);
            }
            list.add(obj("id", t.id, "title", t.title, "catname", cat(t.catid)[1], "address", t.address,
                    "startDate", t.startdate, "price", t.price, "description", t.description, "hour", t.hour,
                    "status", String.valueOf(status), "fee", String.valueOf(t.fee),
                    "datingsex", String.valueOf(t.datingsex), "user", buyers));
        }
        return page(list, p);
    }

    private Object newOrder(JSONObject p) {
        User u = me(p);
        Time t = timeOf(p);
        if (t.userid.equals(u.id)) {
            throw new Refusal(400, "不能和自己交易");
        }
        if (status(t) != 3) {
            throw new Refusal(400, "该时间已不能购买");
        }
        Order o = new Order();
        o.id = orders.size() + 1;
        o.ordersn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format("%04d", o.id);
        o.timeid = t.id;
        o.buyerid = u.id;
        o.sellerid = t.userid;
        o.remark = str(p, "content");
        o.amount = cents(t.price);
        o.ordertime = now();
        orders.add(o);
        return publicInfo(o);
    }

    private Object balancePay(JSONObject p) {
        User u = me(p);
        Order o = orderOf(p, u);
        Time t = time(o.timeid);
        if (o.status != 1 || !o.buyerid.equals(u.id)) {
            throw new Refusal(400, "该订单不能支付");
        }
        if (t == null || status(t) != 3) {
            throw new Refusal(400, "该时间已不能购买");
        }
        if (u.money < o.amount) {
            throw new Refusal(400, "余额不足，请充值");
        }
        useCode(u.mobile, 3, str(p, "verifycode"));
        u.money -= o.amount;
        move(u, "购买：" + t.title, 1, o.amount);
        o.status = 4;
        o.paymentname = "余额支付";
        o.ordertime = now();
        t.status = 4;
        t.orderid = o.id;
        return "支付成功";
    }

    private Object pingPay(JSONObject p) {
        User u = me(p);
        Order o = orderOf(p, u);
        String channel = str(p, "channel");
        if (o.status != 1 || !o.buyerid.equals(u.id)) {
            throw new Refusal(400, "该订单不能支付");
        }
        if (!channel.equals("alipay") && !channel.equals("wx")) {
            throw new Refusal(400, "不支持的支付方式");
        }
        // The charge is built locally with livemode and paid false and no credential field, unlike
        // a charge created through Ping++, which carries the channel credential its client SDK
        // needs to pay.
        o.charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                "object", "charge", "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                "channel", channel, "order_no", o.ordersn, "client_ip", str(p, "remoteip"), "amount", o.amount,
                "currency", "cny", "subject", time(o.timeid) == null ? "" : time(o.timeid).title, "body", o.remark)
                .toJSONString();
        return o.charge;
    }

    private Object cancelOrder(JSONObject p) {
        User u = me(p);
        Order o = orderOf(p, u);
        if (!o.buyerid.equals(u.id) || o.status == 5 || o.status == 6) {
            throw new Refusal(400, "该订单不能取消");
        }
        if (o.status == 4) {
            Time t = time(o.timeid);
            u.money += o.amount;
            move(u, "退款：" + (t == null ? "" : t.title), 0, o.amount);
            if (t != null) {
                t.status = 6;
            }
        }
        o.status = 6;
        return "订单已取消";
    }

    private Object review(JSONObject p) {
        User u = me(p);
        Order o = orderOf(p, u);
        if (!o.buyerid.equals(u.id) || o.status != 4) {
            throw new Refusal(400, "该订单不能评价");
        }
        Review r = new Review();
        r.content = need(p, "content", "请输入评价内容");
        r.star = Math.max(1, Math.min(5, num(p, "star", 5)));
        r.orderid = o.id;
        r.timeid = o.timeid;
        r.buyerid = u.id;
        r.sellerid = o.sellerid;
        r.addDate = now();
        reviews.add(r);
        o.status = 5;
        Time t = time(o.timeid);
        if (t != null) {
            t.status = 5;
        }
        User seller = users.get(o.sellerid);
        seller.money += o.amount;
        move(seller, "出售：" + (t == null ? "" : t.title), 0, o.amount);
        return "评价成功";
    }

    private Object bindCard(JSONObject p) {
        User u = me(p);
        String accountname = need(p, "accountname", "请输入账户名称");
        String bankname = need(p, "bankname", "请选择开户银行");
        String bankcard = need(p, "bankcard", "请输入账户号码");
        String bankzone = need(p, "bankzone", "请输入支行名称");
        String bankid = null;
        for (String[] b : BANKS) {
            if (b[1].equals(bankname)) {
                bankid = b[0];
            }
        }
        if (bankid == null) {
            throw new Refusal(400, "请选择开户银行");
        }
        useCode(u.mobile, 3, str(p, "verifycode"));
        u.accountname = accountname;
        u.bankname = bankname;
        u.bankcard = bankcard;
        u.bankzone = bankzone;
        u.bankid = bankid;
        return "绑定成功";
    }

    private Object withdraw(JSONObject p) {
        User u = me(p);
        if (u.bankcard.isEmpty()) {
            throw new Refusal(400, "请填写收款账户信息");
        }
        if (pendingWithdrawals(u) > 0) {
            throw new Refusal(400, "等待管理员审核,24小时内转入收款账户");
        }
        long amount = cents(number(need(p, "amount", "请输入提现金额"), "请输入正确的提现金额"));
        if (amount <= 0) {
            throw new Refusal(400, "请输入正确的提现金额");
        }
        if (amount > u.money) {
            throw new Refusal(400, "账户余额不足");
        }
        u.money -= amount;
        move(u, "提现", 1, amount);
        Withdrawal w = new Withdrawal();
        w.userid = u.id;
        w.bankid = u.bankid;
        w.amount = amount;
        w.adddate = now();
        // Nothing in this server changes a withdrawal's status, so it stays 0 (pending), keeps
        // counting in lockmoney, and makes every later withdrawal by the same user fail the
        // pending check above; no review step follows.
        withdrawals.add(w);
        return "提交成功";
    }

    private Object ranking(JSONObject p) {
        final int order = num(p, "order", 1);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (User u : users.values()) {
            BigDecimal hours = BigDecimal.ZERO;
            long earned = 0;
            for (Order o : orders) {
                if (o.sellerid.equals(u.id) && (o.status == 4 || o.status == 5)) {
                    Time t = time(o.timeid);
                    hours = hours.add(new BigDecimal(t == null ? "0" : t.hour));
                    earned += o.status == 5 ? o.amount : 0;
                }
            }
            list.add(obj("userid", u.id, "username", u.username, "avatar", u.avatar, "sex", String.valueOf(u.sex),
                    "hour", hours.stripTrailingZeros().toPlainString(), "money", money(earned),
                    "grade", String.valueOf(grade(u))));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                String key = order == 2 ? "money" : order == 3 ? "grade" : "hour";
                return new BigDecimal(b.getString(key)).compareTo(new BigDecimal(a.getString(key)));
            }
        });
        return page(new ArrayList<Object>(list), p);
    }

    // ---- shapes ----

    private JSONObject userJson(User u) {
        long pendingIncome = 0, pendingOut = 0;
        int completed = 0;
        for (Order o : orders) {
            if (o.sellerid.equals(u.id) && o.status == 4) {
                pendingIncome += o.amount;
            }
            if (o.status == 5 && (o.sellerid.equals(u.id) || o.buyerid.equals(u.id))) {
                completed++;
            }
        }
        for (Withdrawal w : withdrawals) {
            if (w.userid.equals(u.id) && w.status == 0) {
                pendingOut += w.amount;
            }
        }
        String talktitle = "";
        for (Talk t : talks) {
            if (t.userid.equals(u.id)) {
                talktitle = t.content;
            }
        }
        return obj("userid", u.id, "username", u.username, "avatar", u.avatar, "sex", u.sex, "age", u.age,
                "realname", u.realname, "mobile", u.mobile, "email", u.email, "sign", u.sign, "workplace", u.workplace,
                "skill", u.skill, "school", u.school, "interests", u.interests, "description", u.description,
                "credit", String.valueOf(completed), "timeno", u.timeno, "star", grade(u), "talktitle", talktitle,
                "money", money(u.money), "amount", money(u.money), "lockmoney", money(pendingIncome + pendingOut),
                "withdraws", pendingWithdrawals(u), "bankid", u.bankid, "bankname", u.bankname,
                "accountname", u.accountname, "bankcard", u.bankcard, "bankzone", u.bankzone,
                "bankintro", u.bankcard.isEmpty() ? "" : u.bankname + " " + u.accountname + " 尾号"
                        + u.bankcard.substring(Math.max(0, u.bankcard.length() - 4)));
    }

    private JSONObject timeJson(Time t) {
        User u = users.get(t.userid);
        int commentnum = 0;
        for (Comment c : comments) {
            if (c.timeid.equals(t.id)) {
                commentnum++;
            }
        }
        return obj("id", t.id, "userid", u.id, "username", u.username, "usersex", String.valueOf(u.sex),
                "sex", String.valueOf(u.sex), "avatar", u.avatar, "intros", u.sign, "title", t.title, "catid", t.catid,
                "catname", cat(t.catid)[1], "startDate", t.startdate, "hour", t.hour, "fee", String.valueOf(t.fee),
                "datingsex", String.valueOf(t.datingsex), "price", t.price, "address", t.address, "areaid", t.areaid,
                "areaname", t.areaname, "lat", t.lat, "lon", t.lon, "description", t.description,
                "commentnum", String.valueOf(commentnum), "viewnum", String.valueOf(t.viewnum),
                "status", String.valueOf(status(t)));
    }

    private JSONObject orderJson(Order o) {
        Time t = time(o.timeid);
        User seller = users.get(o.sellerid);
        return obj("id", o.id, "ordersn", o.ordersn, "status", String.valueOf(o.status), "money", money(o.amount),
                "price", t == null ? money(o.amount) : t.price, "title", t == null ? "" : t.title,
                "hour", t == null ? "" : t.hour, "startdate", t == null ? "" : t.startdate,
                "address", t == null ? "" : t.address, "datingsex", t == null ? "" : String.valueOf(t.datingsex),
                "mobile", seller.mobile, "username", seller.username, "avatar", seller.avatar, "remark", o.remark,
                "ordertime", o.ordertime, "paymentname", o.paymentname);
    }

    private JSONObject publicInfo(Order o) {
        return obj("orderid", String.valueOf(o.id), "ordersn", o.ordersn, "money", money(o.amount));
    }

    private static JSONObject category(String[] c) {
        return obj("catid", c[0], "catname", c[1]);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    // ---- lookups and small helpers ----

    private void login(User u) {
        issuedSid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(issuedSid, u.id);
        caller = u.id;
    }

    private User session() {
        User u = caller == null ? null : users.get(caller);
        if (u == null) {
            throw new Refusal(401, "请先登录");
        }
        return u;
    }

    /** The user a request names by userid, or else the session's user. */
    private User me(JSONObject p) {
        return str(p, "userid").isEmpty() ? session() : byId(str(p, "userid"));
    }

    private User byId(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new Refusal(404, "该用户不存在");
        }
        return u;
    }

    private Time time(String id) {
        for (Time t : times) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Time timeOf(JSONObject p) {
        Time t = time(str(p, "id"));
        if (t == null) {
            throw new Refusal(404, "该时间不存在");
        }
        return t;
    }

    /** The order named by orderid, ordersn or id, seen by its buyer or seller. */
    private Order orderOf(JSONObject p, User u) {
        String ref = !str(p, "orderid").isEmpty() ? str(p, "orderid") : str(p, "id");
        for (Order o : orders) {
            if ((String.valueOf(o.id).equals(ref) || o.ordersn.equals(str(p, "ordersn")))
                    && (o.buyerid.equals(u.id) || o.sellerid.equals(u.id))) {
                return o;
            }
        }
        throw new Refusal(404, "该订单不存在");
    }

    /** 3 on sale, 4 paid, 5 completed, 6 failed; an unsold time whose start has passed is 7 (expired). */
    private static int status(Time t) {
        Date start = parseDate(t.startdate);
        return t.status == 3 && start != null && start.before(new Date()) ? 7 : t.status;
    }

    private int grade(User u) {
        int sum = 0, n = 0;
        for (Review r : reviews) {
            if (r.sellerid.equals(u.id)) {
                sum += r.star;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private int pendingWithdrawals(User u) {
        int n = 0;
        for (Withdrawal w : withdrawals) {
            if (w.userid.equals(u.id) && w.status == 0) {
                n++;
            }
        }
        return n;
    }

    private void move(User u, String name, int status, long amount) {
        Movement m = new Movement();
        m.userid = u.id;
        m.name = name;
        m.status = status;
        m.amount = amount;
        m.balance = u.money;
        m.adddate = now();
        movements.add(m);
    }

    private void note(String kind, String userid, String about, String typename, String mobile, String content) {
        Note n = new Note();
        n.kind = kind;
        n.userid = userid;
        n.about = about;
        n.typename = typename;
        n.mobile = mobile;
        n.content = content;
        n.adddate = now();
        notes.add(n);
    }

    private static List<Object> page(List<Object> all, JSONObject p) {
        if (!p.containsKey("page")) {
            return all;
        }
        int from = (Math.max(1, num(p, "page", 1)) - 1) * PAGE_SIZE;
        if (from > 0 && from >= all.size()) {
            return null; // no further results: a page past the end answers null, as the app's lists expect
        }
        return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    private static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static int num(JSONObject p, String key, int def) {
        try {
            Integer v = p.getInteger(key);
            return v == null ? def : v;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String need(JSONObject p, String key, String info) {
        String v = str(p, key);
        if (v.isEmpty()) {
            throw new Refusal(400, info);
        }
        return v;
    }

    /** A non-negative number, normalised ("50.0" becomes "50"). */
    private static String number(String v, String info) {
        try {
            BigDecimal d = new BigDecimal(v);
            if (d.signum() < 0) {
                throw new Refusal(400, info);
            }
            return d.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            throw new Refusal(400, info);
        }
    }

    private static long cents(String v) {
        return new BigDecimal(v).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static double decimal(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String city(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String[] cat(String catid) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(catid)) {
                return c;
            }
        }
        return null;
    }

    private static String[] helpItem(String id) {
        for (String[] h : HELP) {
            if (h[0].equals(id)) {
                return h;
            }
        }
        return null;
    }

    // ---- seed data: what the app cannot create itself ----

    static final String[][] AREAS = {
            {"1", "北京"}, {"2", "上海"}, {"3", "广州"}, {"4", "深圳"}, {"5", "杭州"}, {"6", "成都"}, {"7", "武汉"},
            {"8", "南京"}, {"9", "西安"}, {"10", "重庆"}};

    /** catid, catname, parent catid ("" for the five top categories, whose ids are PublishActivity's types). */
    static final String[][] CATEGORIES = {
            {"1", "社交约会", ""}, {"2", "生活服务", ""}, {"3", "职业技能", ""}, {"4", "知识经验", ""}, {"5", "其他", ""},
            {"101", "吃饭", "1"}, {"102", "看电影", "1"}, {"103", "运动健身", "1"}, {"104", "旅游", "1"},
            {"201", "家政保洁", "2"}, {"202", "跑腿代办", "2"}, {"203", "宠物照看", "2"}, {"204", "维修安装", "2"},
            {"301", "设计", "3"}, {"302", "编程开发", "3"}, {"303", "翻译", "3"}, {"304", "摄影", "3"},
            {"401", "学习辅导", "4"}, {"402", "职业咨询", "4"}, {"403", "语言交流", "4"}, {"404", "乐器教学", "4"},
            {"501", "陪聊", "5"}, {"502", "其他服务", "5"}};

    static final String[][] BANKS = {
            {"1", "中国工商银行"}, {"2", "中国建设银行"}, {"3", "中国农业银行"}, {"4", "中国银行"}, {"5", "招商银行"},
            {"6", "交通银行"}};

    static final String[][] HELP = {
            {"1", "如何发布时间", "在首页点击发布，选择类型，填写主题、分类、对象、费用、城市、开始时间、时长、价格、地点和说明后提交即可。"},
            {"2", "如何购买时间", "在时间详情页点击立即购买，填写备注后提交订单，再选择余额、支付宝或微信支付。"},
            {"3", "如何评价订单", "在我的订单中找到已付款的订单，点击评价，选择星级并填写评价内容。评价后订单完成，款项转入卖家余额。"},
            {"4", "如何提现", "在我的钱包中点击提现，先绑定银行卡，再输入提现金额（最低100元）。提现申请由管理员审核。"}};
}
