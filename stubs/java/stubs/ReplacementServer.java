/*
 * stubs/java/stubs/ReplacementServer.java: the replacement server of the app's web service, for tests and the start
 * command. It is no part of the product. It listens where stubs/hosts points api.agilebiz.example (127.0.0.1):
 * http on port 80 answers the content API (/blogs/agile-business/api/custom_posts/..., /disqus/getcommentcount.php,
 * /images/<name>.png) from stubs/data.json: it filters and pages posts, and keeps users, reading lists, comments
 * and device tokens in memory.
 * https on port 443 answers the same, plus plain stand-ins of api.twitter.com, api.linkedin.com and
 * graph.facebook.com: tokens, tweets, a LinkedIn share and a Facebook feed post, each kept for posted(service).
 * The JVM reaches these hosts through stubs/hosts (-Djdk.net.hosts.file) and trusts the certificate made by
 * build/android.sh through -Djavax.net.ssl.trustStore.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server: start() once per JVM, then the app's requests reach it through stubs/hosts.
 */
public final class ReplacementServer {
    private static final Logger LOG = Logger.getLogger("ReplacementServer");
    private static final String API = "/blogs/agile-business/api/custom_posts";
    private static final String BASE = "http://api.agilebiz.example";
    /** Reads the data file, transient fields (age, image) included; GSON writes without them. */
    private static final Gson READ = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();

    private static HttpServer sHttp;
    private static HttpsServer sHttps;
    private static Data sData;
    private static LocalDate sToday;
    private static final Map<String, List<String>> sPosted = new HashMap<>();
    private static final Map<String, String> sOneTimePasswords = new HashMap<>();
    private static final Map<String, String> sCallbacks = new HashMap<>();
    private static final Map<String, byte[]> sImages = new HashMap<>();
    private static final Random sRandom = new Random();

    private ReplacementServer() {
    }

    /** Contents of stubs/data.json. */
    static class Data {
        List<Author> authors;
        List<Post> posts;
        List<Comment> comments;
        List<User> users;
        Twitter twitter;
    }

    static class Author {
        int authorId;
        String authorName;
        String authorImageUrl;
        transient String aboutAuthor, image;
    }

    /** A post in the JSON the app's Post reads; age and image come from the data file only. */
    static class Post {
        int postId;
        String title = "", subTitle = "", imageUrl = "", videoUrl = "", createdDate = "", modifiedDate = "";
        int authorId;
        String authorName = "", authorImageUrl = "", aboutAuthor = "", category = "", tags = "", postUrl = "";
        int commentsCount;
        String description = "";
        transient int age;
        transient String image;
    }

    static class Comment {
        transient int postId, age;
        transient String author, text;
        String commentContent, commentAuthor, commentDate;
    }

    static class User {
        int userId;
        String firstName = "", lastName = "", emailId = "", password = "", jobTitle = "", companyName = "";
        String contentInterested = "", deviceToken = "";
        List<Integer> readingList = new ArrayList<>();
    }

    static class Twitter {
        String me;
        List<Map<String, String>> users;
        List<Tweet> tweets;
        Set<String> friends, favorites;
    }

    static class Tweet {
        String id_str, text, userId, inReplyTo, retweetOf;
        int age;
        long createdAt;
    }

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() {
        if (sHttp != null) {
            return;
        }
        try {
            load();
            // the address that the hosts file gives the app's host (127.0.0.1 in stubs/hosts)
            InetAddress local = InetAddress.getByName("api.agilebiz.example");
            sHttp = HttpServer.create(new InetSocketAddress(local, 80), 50);
            sHttps = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            sHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{sHttp, sHttps}) {
                server.createContext("/", ReplacementServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "replacement-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            LOG.info("replacement server on " + local.getHostAddress() + ":80 and :443, "
                    + sData.posts.size() + " posts");
        } catch (Exception e) {
            if (sHttp != null) {
                sHttp.stop(0);
            }
            sHttp = null;
            throw new IllegalStateException("replacement server did not start: " + e, e);
        }
    }

    /** Starts the servers and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** What the app posted to "twitter", "linkedin" or "facebook", in order. */
    public static List<String> posted(String service) {
        synchronized (LOCK) {
            return new ArrayList<>(sPosted.getOrDefault(service, Collections.emptyList()));
        }
    }

    /** The device token last stored for a user, or null for an unknown user. */
    public static String deviceToken(String userId) {
        synchronized (LOCK) {
            User user = userById(userId);
            return user == null ? null : user.deviceToken;
        }
    }

    /** The one-time password last made for an email by forgotPassword, or null. */
    public static String oneTimePassword(String email) {
        synchronized (LOCK) {
            return sOneTimePasswords.get(email.toLowerCase(Locale.ROOT));
        }
    }

    private static void load() throws IOException {
        String file = System.getProperty("stubs.data", "stubs/data.json");
        sData = READ.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
        sToday = LocalDate.now();
        Map<Integer, Author> authors = new HashMap<>();
        for (Author a : sData.authors) {
            a.authorImageUrl = image(a.image);
            authors.put(a.authorId, a);
        }
        for (Post p : sData.posts) {
            Author a = authors.get(p.authorId);
            p.authorName = a.authorName;
            p.authorImageUrl = a.authorImageUrl;
            p.aboutAuthor = a.aboutAuthor;
            p.imageUrl = image(p.image);
            p.createdDate = sToday.minusDays(p.age).toString();
            p.modifiedDate = p.createdDate;
            p.postUrl = BASE + "/blog/" + p.title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-")
                    .replaceAll("^-|-$", "") + "/";
        }
        for (Comment c : sData.comments) {
            c.commentContent = c.text;
            c.commentAuthor = c.author;
            c.commentDate = sToday.minusDays(c.age)
                    + String.format(" %02d:%02d:00", 8 + c.text.length() % 4, c.author.length() * 7 % 60);
            post(c.postId).commentsCount++;
        }
        long now = System.currentTimeMillis();
        for (Tweet t : sData.twitter.tweets) {
            t.createdAt = now - t.age * 86400000L - Long.parseLong(t.id_str) % 3600000L;
        }
    }

    private static String image(String name) {
        return BASE + "/images/" + name + ".png";
    }

    private static SSLContext sslContext() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore", "");
        String path = System.getProperty("stubs.keystore",
                trust.endsWith("stubs-trust.jks") ? trust.replace("stubs-trust.jks", "stubs.jks") : "target/stubs.jks");
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- dispatch

    /** A request: path without the API prefix, query and form parameters, raw body. */
    static class Req {
        String host, method, path;
        Map<String, String> params = new HashMap<>();
        String body = "";
        String auth = "";

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int intParam(String key, int def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    /** An answer: status code, content type, body. */
    static class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location;

        Res(Object json) {
            body = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
        }

        Res(int code, String type, String text) {
            this.code = code;
            this.type = type;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            req.method = ex.getRequestMethod();
            // "//me/feed" (the Facebook SDK's base URL ends with '/') would parse as an authority: use the raw text
            req.path = ex.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/{2,}", "/");
            req.auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            try (InputStream in = ex.getRequestBody()) {
                req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(req.body, req.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(req.body, type.replaceAll(".*boundary=", ""), req.params);
            }
            synchronized (LOCK) {
                res = route(req);
            }
        } catch (RuntimeException e) {
            LOG.warning("request failed: " + e);
            res = new Res(fail("Invalid request: " + e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (res.location != null) {
            ex.getResponseHeaders().set("Location", res.location);
        }
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]+)\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n?$",
                    Pattern.DOTALL).matcher(part);
            if (m.find()) {
                into.put(m.group(1), m.group(2));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Res route(Req r) {
        if (r.host.equals("api.twitter.com")) {
            return twitter(r);
        } else if (r.host.equals("api.linkedin.com")) {
            return linkedIn(r);
        } else if (r.host.equals("graph.facebook.com")) {
            return facebook(r);
        } else if (r.path.startsWith("/images/") && r.path.endsWith(".png")) {
            Res res = new Res(200, "image/png", "");
            res.body = png(r.path.substring(8, r.path.length() - 4));
            return res;
        } else if (r.path.equals("/disqus/getcommentcount.php")) {
            Post post = sData.posts.stream()
                    .filter(p -> p.postUrl.equals(r.param("url").replace("\\", ""))).findFirst().orElse(null);
            return new Res(post == null ? fail("No post at this URL") : commentCount(post));
        } else if (r.path.startsWith(API + "/")) {
            return new Res(api(r.path.substring(API.length() + 1).replaceAll("/$", ""), r));
        }
        return new Res(404, "text/plain; charset=utf-8", "Not found");
    }

    // ---------------------------------------------------------------- content API

    private static Object api(String endpoint, Req r) {
        switch (endpoint) {
            case "getPostInDate":
            case "getAllPosts":
            case "getPostsWithCategory":
            case "getPostWithTag":
            case "getPostsByAuthor":
            case "getPostsByKeyword":
                return postList(filter(r), r.intParam("offset", 0), r.intParam("postcount", Integer.MAX_VALUE));
            case "getPostDetails": {
                Post post = post(r.intParam("postId", 0));
                return post == null ? fail("No such post") : ok("success", "postsList", List.of(post));
            }
            case "getRelatedPosts":
                return related(r.intParam("postId", 0));
            case "getAuthors":
                return ok("success", "authorsList", sData.authors);
            case "getTagsCount": {
                Map<String, Double> tags = new TreeMap<>();
                sData.posts.forEach(p -> Arrays.stream(p.tags.split(","))
                        .forEach(t -> tags.merge(t, 1.0, Double::sum)));
                return ok("success", "tags", tags);
            }
            case "getCategoriesCount":
                return ok("success", "categories", sData.posts.stream()
                        .collect(Collectors.groupingBy(p -> p.category, TreeMap::new, Collectors.counting())));
            case "getPostsRecommendedForUser": {
                User user = userById(r.param("userId"));
                return user == null ? fail("Unknown user") : postList(recommended(user), 0, Integer.MAX_VALUE);
            }
            case "getReadingListForUser": {
                User user = userById(r.param("userId"));
                return user == null ? fail("Unknown user")
                        : postList(sorted(user.readingList.stream().map(ReplacementServer::post)), 0,
                        Integer.MAX_VALUE);
            }
            default:
                return account(endpoint, r);
        }
    }

    private static Object account(String endpoint, Req r) {
        User user = userById(r.param("userId"));
        switch (endpoint) {
            case "authentication": {
                User u = userByEmail(r.param("username"));
                if (u == null || !u.password.equals(r.param("password"))) {
                    return fail("Invalid email or password");
                }
                if (!r.param("devicetoken").isEmpty()) {
                    u.deviceToken = bareToken(r.param("devicetoken"));
                }
                return ok("success", "userProfile", profile(u));
            }
            case "register": {
                if (r.param("emailId").isEmpty() || r.param("password").isEmpty() || r.param("firstName").isEmpty()) {
                    return fail("Please give a first name, an email and a password");
                }
                if (userByEmail(r.param("emailId")) != null) {
                    return fail("This email is already registered");
                }
                // firstName, lastName, emailId, password, jobTitle, companyName and contentInterested
                User u = GSON.fromJson(GSON.toJson(r.params), User.class);
                u.userId = sData.users.stream().mapToInt(x -> x.userId).max().orElse(0) + 1;
                u.contentInterested = interests(r.param("contentInterested"));
                sData.users.add(u);
                return message("success", "Registered successfully. Please sign in");
            }
            case "forgotPassword": {
                User u = userByEmail(r.param("emailId"));
                if (u == null) {
                    return fail("No account is registered with this email");
                }
                String otp = "";
                for (int i = 0; i < 6; i++) {
                    otp += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(sRandom.nextInt(32));
                }
                u.password = otp;
                sOneTimePasswords.put(u.emailId.toLowerCase(Locale.ROOT), otp);
                return message("success", "A one-time password has been sent to " + u.emailId);
            }
            case "updatePasswordForUser": {
                User u = user != null ? user : userByEmail(r.param("emailId"));
                if (u == null || r.param("password").isEmpty()) {
                    return fail("Unknown user or empty password");
                }
                u.password = r.param("password");
                return message("success", "Password updated");
            }
            case "getPostComments":
                return ok("success", "commentList", sData.comments.stream()
                        .filter(c -> c.postId == r.intParam("postId", 0)).collect(Collectors.toList()));
            case "setCommentsForBlog": {
                Post post = post(r.intParam("postId", 0));
                if (post == null || r.param("commentText").trim().isEmpty()) {
                    return fail("Unknown post or empty comment");
                }
                Comment c = new Comment();
                c.postId = post.postId;
                c.commentContent = r.param("commentText");
                c.commentAuthor = user == null ? " " : (user.firstName + " " + user.lastName).trim();
                c.commentDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date());
                sData.comments.add(c);
                post.commentsCount++;
                return commentCount(post);
            }
            default:
                break;
        }
        if (user == null) {
            return endpoint.matches("logout|updateProfileDetails|getProfileDetailsForUser|addPostToReadingList"
                    + "|removePostFromReadingList|updateDeviceToken") ? fail("Unknown user") : fail("Unknown request");
        }
        switch (endpoint) {
            case "logout":
                if (user.deviceToken.equals(bareToken(r.param("deviceToken")))) {
                    user.deviceToken = "";
                }
                return message("success", "Signed out");
            case "updateProfileDetails":
                if (!r.param("password").isEmpty()) {
                    user.password = r.param("password");
                }
                if (r.params.containsKey("contentInterested")) {
                    user.contentInterested = interests(r.param("contentInterested"));
                }
                return message("success", "Profile updated");
            case "getProfileDetailsForUser":
                return profile(user);
            case "addPostToReadingList":
            case "removePostFromReadingList": {
                Post post = post(r.intParam("postId", 0));
                boolean add = endpoint.startsWith("add");
                if (post == null || add == user.readingList.contains(post.postId)) {
                    return fail(post == null ? "No such post" : add ? "The post is already in your reading list"
                            : "The post is not in your reading list");
                }
                if (add) {
                    user.readingList.add(post.postId);
                } else {
                    user.readingList.remove(Integer.valueOf(post.postId));
                }
                return message("success", add ? "Added to your reading list" : "Removed from your reading list");
            }
            case "updateDeviceToken":
                user.deviceToken = bareToken(r.param("newToken"));
                return message("success", "Device token updated");
            default:
                return fail("Unknown request");
        }
    }

    /** A device token without the "GCM@" that sign-in and sign-out put before it. */
    private static String bareToken(String sent) {
        return sent.startsWith("GCM@") ? sent.substring(4) : sent;
    }

    /** The posts that match every filter the request carries, newest first. */
    private static List<Post> filter(Req r) {
        List<Predicate<Post>> tests = new ArrayList<>();
        if (r.params.containsKey("fromDate")) {
            LocalDate from = LocalDate.parse(r.param("fromDate"));
            tests.add(p -> !LocalDate.parse(p.createdDate).isBefore(from));
        }
        if (r.params.containsKey("toDate")) {
            LocalDate to = LocalDate.parse(r.param("toDate"));
            tests.add(p -> !LocalDate.parse(p.createdDate).isAfter(to));
        }
        if (r.params.containsKey("category")) {
            tests.add(p -> p.category.equalsIgnoreCase(r.param("category")));
        }
        if (r.params.containsKey("tag")) {
            tests.add(p -> Arrays.asList(p.tags.split(",")).contains(r.param("tag").toLowerCase(Locale.ROOT)));
        }
        if (r.params.containsKey("authorId")) {
            tests.add(p -> p.authorId == r.intParam("authorId", 0));
        }
        if (r.params.containsKey("keyword")) {
            String k = r.param("keyword").toLowerCase(Locale.ROOT);
            tests.add(p -> (p.title + " " + p.description).toLowerCase(Locale.ROOT).contains(k));
        }
        return sorted(sData.posts.stream().filter(p -> tests.stream().allMatch(t -> t.test(p))));
    }

    private static List<Post> sorted(java.util.stream.Stream<Post> posts) {
        return posts.filter(p -> p != null).sorted(Comparator.comparingInt((Post p) -> p.age)
                .thenComparing(p -> -p.postId)).collect(Collectors.toList());
    }

    private static Map<String, Object> postList(List<Post> matches, int offset, int count) {
        Map<String, Object> answer = ok("success", "totalPostCount", matches.size());
        int from = Math.min(Math.max(offset, 0), matches.size());
        answer.put("posts", matches.subList(from, (int) Math.min((long) from + Math.max(count, 0), matches.size())));
        return answer;
    }

    private static Object related(int postId) {
        Post post = post(postId);
        if (post == null) {
            return fail("No such post");
        }
        List<String> tags = Arrays.asList(post.tags.split(","));
        List<Post> related = sorted(sData.posts.stream().filter(p -> p != post && (p.category.equals(post.category)
                || Arrays.stream(p.tags.split(",")).anyMatch(tags::contains)))).stream().limit(6)
                .collect(Collectors.toList());
        Map<String, Object> answer = ok("success", "totalPostCount", related.size());
        answer.put("relatedPostsDetails", related);
        return answer;
    }

    /** Posts whose category or a tag equals an interest, compared lower-case without spaces and hyphens. */
    private static List<Post> recommended(User user) {
        Set<String> wanted = Arrays.stream(user.contentInterested.split(",")).map(ReplacementServer::norm)
                .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        return sorted(sData.posts.stream().filter(p -> wanted.contains(norm(p.category))
                || Arrays.stream(p.tags.split(",")).anyMatch(t -> wanted.contains(norm(t)))));
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[\\s-]", "");
    }

    private static String interests(String given) {
        return Arrays.stream(given.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.joining(","));
    }

    private static Map<String, Object> profile(User u) {
        Map<String, Object> p = message("ok", "");
        p.put("userId", u.userId);
        p.put("firstName", u.firstName);
        p.put("lastName", u.lastName);
        p.put("emailId", u.emailId);
        p.put("contentInterested", u.contentInterested);
        p.put("postsList", recommended(u));
        return p;
    }

    private static Map<String, Object> commentCount(Post post) {
        return ok("success", "commentsCount", post.commentsCount);
    }

    private static Post post(int postId) {
        return sData.posts.stream().filter(p -> p.postId == postId).findFirst().orElse(null);
    }

    private static User userById(String userId) {
        return sData.users.stream().filter(u -> String.valueOf(u.userId).equals(userId)).findFirst().orElse(null);
    }

    private static User userByEmail(String email) {
        return sData.users.stream().filter(u -> u.emailId.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private static Map<String, Object> message(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> ok(String status, String key, Object value) {
        Map<String, Object> answer = message(status, "");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        return message("failure", message);
    }

    /** A small plain PNG in a colour taken from the name. */
    private static byte[] png(String name) {
        return sImages.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (n.hashCode() & 0xBFBFBF);
            Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    // ---------------------------------------------------------------- social stand-ins

    private static void post(String service, String text) {
        sPosted.computeIfAbsent(service, s -> new ArrayList<>()).add(text);
    }

    private static String token() {
        return Long.toHexString(sRandom.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    /** OAuth 1.0a request and access tokens (form-encoded), as twitter4j and signpost read them. */
    private static Res oauth(Req r, boolean request, String extra) {
        // Hands out a token without checking the consumer key or the OAuth signature in the
        // Authorization header, unlike Twitter and LinkedIn, which reject a request whose
        // signature does not verify.
        Matcher m = Pattern.compile("oauth_callback=\"([^\"]*)\"").matcher(r.auth);
        String token = token();
        if (request) {
            // twitter4j sends the callback as a form parameter, signpost in the Authorization header
            sCallbacks.put(token, m.find() ? decode(m.group(1)) : r.param("oauth_callback"));
        }
        // The token secret is random and never kept, and the access-token step accepts any request
        // token and verifier. A real OAuth 1.0a provider exchanges only a request token it issued,
        // together with the verifier it gave for it.
        return new Res(200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret="
                + token() + (request ? "&oauth_callback_confirmed=true" : extra));
    }

    private static Res twitter(Req r) {
        Twitter tw = sData.twitter;
        // Routes on the path alone and never looks at the HTTP method, unlike Twitter, whose write
        // endpoints such as statuses/update and favorites/create answer an error to a GET.
        String path = r.path.replaceFirst("^/1\\.1/", "/");
        Matcher retweet = Pattern.compile("/statuses/retweet/(\\d+)\\.json").matcher(path);
        switch (path) {
            case "/oauth/request_token":
                return oauth(r, true, "");
            case "/oauth/authenticate":
            case "/oauth/authorize": {
                // the user agrees at once: back to the app's callback with a verifier
                String callback = sCallbacks.get(r.param("oauth_token"));
                // With no callback, or with "oob", this returns a plain page without a PIN.
                // Twitter instead shows the user a PIN to enter in the app.
                if (callback == null || callback.isEmpty() || callback.equals("oob")) {
                    return new Res(200, "text/html; charset=utf-8", "<html><body>Authorized</body></html>");
                }
                Res res = new Res(302, "text/html; charset=utf-8", "");
                res.location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + r.param("oauth_token")
                        + "&oauth_verifier=" + token();
                return res;
            }
            case "/oauth/access_token":
                return oauth(r, false, "&user_id=" + tw.me + "&screen_name=" + twUser(tw.me).get("screen_name"));
            case "/oauth2/token":
                // Gives a bearer token without checking the Basic credentials or the grant_type
                // body, both of which Twitter's app-only token endpoint requires.
                return new Res(Map.of("token_type", "bearer", "access_token", "AAAA" + token()));
            case "/search/tweets.json": {
                // the app appends "-filter:retweets" to whichever parameter comes last
                boolean skipRetweets = r.params.values().stream().anyMatch(v -> v.endsWith("-filter:retweets"));
                r.params.replaceAll((k, v) -> v.replace("-filter:retweets", "").trim());
                // Every term must appear as a lower-case substring of the text, the screen name or
                // the display name, and from: or to: become plain terms. On Twitter, from:name
                // limits results to that author's tweets, so a query here can also match tweets
                // that only mention the name.
                String[] terms = r.param("q").toLowerCase(Locale.ROOT).replaceAll("from:|to:|[@#]", " ").trim()
                        .split("\\s+");
                List<JsonObject> found = tweetsNewestFirst().stream()
                        .filter(t -> !(skipRetweets && t.retweetOf != null))
                        .filter(t -> {
                            Map<String, String> u = twUser(t.userId);
                            String hay = (t.text + " " + u.get("screen_name") + " " + u.get("name"))
                                    .toLowerCase(Locale.ROOT);
                            return Arrays.stream(terms).allMatch(hay::contains);
                        }).limit(r.intParam("count", 100)).map(ReplacementServer::tweetJson).collect(Collectors.toList());
                JsonObject meta = new JsonObject();
                meta.addProperty("count", found.size());
                meta.addProperty("query", URLEncoder.encode(r.param("q"), StandardCharsets.UTF_8));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("statuses", found);
                answer.put("search_metadata", meta);
                return new Res(answer);
            }
            case "/friends/ids.json":
                // Returns every id in one page with all cursors at 0, where Twitter pages
                // friends/ids at up to 5000 ids.
                return new Res("{\"ids\":" + GSON.toJson(tw.friends.stream().map(Long::valueOf).toArray())
                        + ",\"next_cursor\":0,\"next_cursor_str\":\"0\",\"previous_cursor\":0,"
                        + "\"previous_cursor_str\":\"0\"}");
            case "/favorites/list.json":
                // Returns every favourited tweet, ignoring count, where Twitter returns 20 by
                // default.
                return new Res(tweetsNewestFirst().stream().filter(t -> tw.favorites.contains(t.id_str))
                        .map(ReplacementServer::tweetJson).collect(Collectors.toList()));
            case "/statuses/update.json": {
                // Only an empty status is refused. There is no length limit and no duplicate
                // check, unlike Twitter, which refuses a status identical to the account's recent
                // one with error 187.
                if (r.param("status").isEmpty()) {
                    return twitterError(403, 170, "Missing required parameter: status.");
                }
                Tweet t = newTweet(r.param("status"));
                t.inReplyTo = r.params.get("in_reply_to_status_id");
                post("twitter", t.text);
                return new Res(tweetJson(t));
            }
            case "/favorites/create.json":
            case "/favorites/destroy.json": {
                Tweet t = tweet(r.param("id"));
                if (t == null) {
                    return twitterError(404, 144, "No status found with that ID.");
                }
                if (path.contains("create")) {
                    tw.favorites.add(t.id_str);
                } else {
                    tw.favorites.remove(t.id_str);
                }
                return new Res(tweetJson(t));
            }
            case "/friendships/create.json":
            case "/friendships/destroy.json": {
                Map<String, String> u = tw.users.stream()
                        .filter(x -> x.get("screen_name").equalsIgnoreCase(r.param("screen_name"))
                        || x.get("id_str").equals(r.param("user_id"))).findFirst().orElse(null);
                if (u == null) {
                    return twitterError(404, 108, "Cannot find specified user.");
                }
                if (path.contains("create")) {
                    tw.friends.add(u.get("id_str"));
                } else {
                    tw.friends.remove(u.get("id_str"));
                }
                return new Res(userJson(u));
            }
            default:
                break;
        }
        // The same tweet can be retweeted again and again, where Twitter answers error 327 to a
        // second retweet by the same account.
        if (retweet.matches()) {
            Tweet original = tweet(retweet.group(1));
            if (original == null) {
                return twitterError(404, 144, "No status found with that ID.");
            }
            Tweet t = newTweet("RT @" + twUser(original.userId).get("screen_name") + ": " + original.text);
            t.retweetOf = original.id_str;
            post("twitter", t.text);
            return new Res(tweetJson(t));
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    private static Res twitterError(int code, int error, String message) {
        Res res = new Res("{\"errors\":[{\"code\":" + error + ",\"message\":\"" + message + "\"}]}");
        res.code = code;
        return res;
    }

    private static Tweet newTweet(String text) {
        Tweet t = new Tweet();
        t.id_str = String.valueOf(sData.twitter.tweets.stream().mapToLong(x -> Long.parseLong(x.id_str)).max()
                .orElse(1) + 1);
        t.text = text;
        t.userId = sData.twitter.me;
        t.createdAt = System.currentTimeMillis();
        sData.twitter.tweets.add(t);
        return t;
    }

    private static List<Tweet> tweetsNewestFirst() {
        List<Tweet> all = new ArrayList<>(sData.twitter.tweets);
        all.sort(Comparator.comparingLong((Tweet t) -> -t.createdAt));
        return all;
    }

    private static Tweet tweet(String id) {
        return sData.twitter.tweets.stream().filter(t -> t.id_str.equals(id)).findFirst().orElse(null);
    }

    private static Map<String, String> twUser(String id) {
        return sData.twitter.users.stream().filter(u -> u.get("id_str").equals(id)).findFirst().orElseThrow();
    }

    private static String twitterDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A status in the JSON of Twitter's API v1.1, as twitter4j and the app's Tweet read it. */
    private static JsonObject tweetJson(Tweet t) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", twitterDate(t.createdAt));
        o.addProperty("id", Long.parseLong(t.id_str));
        o.addProperty("id_str", t.id_str);
        o.addProperty("text", t.text);
        o.addProperty("source", "web");
        o.addProperty("truncated", false);
        if (t.inReplyTo != null) {
            o.addProperty("in_reply_to_status_id", Long.parseLong(t.inReplyTo));
            o.addProperty("in_reply_to_status_id_str", t.inReplyTo);
        }
        o.add("user", userJson(twUser(t.userId)));
        o.addProperty("retweet_count", sData.twitter.tweets.stream().filter(x -> t.id_str.equals(x.retweetOf)).count());
        // favorite_count is only 0 or 1, taken from the single account's favourites, where Twitter
        // counts likes from all users.
        o.addProperty("favorite_count", sData.twitter.favorites.contains(t.id_str) ? 1 : 0);
        o.addProperty("favorited", sData.twitter.favorites.contains(t.id_str));
        // True when any stored tweet retweets this one, whoever posted it. Twitter sets retweeted
        // only when the authenticating user retweeted it.
        o.addProperty("retweeted", sData.twitter.tweets.stream().anyMatch(x -> t.id_str.equals(x.retweetOf)));
        if (t.retweetOf != null) {
            o.add("retweeted_status", tweetJson(tweet(t.retweetOf)));
        }
        o.addProperty("lang", "en");
        return o;
    }

    private static JsonObject userJson(Map<String, String> u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(u.get("id_str")));
        u.forEach(o::addProperty);
        o.addProperty("profile_image_url_https", u.get("profile_image_url"));
        // Every user gets the same fixed creation instant and a followers_count of 100, where
        // Twitter reports each account's own values.
        o.addProperty("created_at", twitterDate(1262304000000L));
        o.addProperty("following", sData.twitter.friends.contains(u.get("id_str")));
        o.addProperty("followers_count", 100);
        o.addProperty("friends_count", sData.twitter.friends.size());
        o.addProperty("statuses_count", sData.twitter.tweets.stream()
                .filter(t -> t.userId.equals(u.get("id_str"))).count());
        return o;
    }

    private static Res linkedIn(Req r) {
        switch (r.path) {
            case "/uas/oauth/requestToken":
                return oauth(r, true, "");
            case "/uas/oauth/accessToken":
                return oauth(r, false, "&oauth_expires_in=5183999");
            case "/v1/people/~/shares":
            case "/v1/people/%7E/shares": {
                String title = xml(r.body, "title");
                String url = xml(r.body, "submitted-url");
                if (title.isEmpty() && url.isEmpty() && xml(r.body, "comment").isEmpty()) {
                    return new Res(400, "text/xml; charset=utf-8", "<error><status>400</status>"
                            + "<message>Share must include a comment or content</message></error>");
                }
                String comment = xml(r.body, "comment");
                post("linkedin", (comment.isEmpty() ? "" : comment + "\n") + title + "\n" + url);
                String key = "UPDATE-1-" + sPosted.get("linkedin").size();
                return new Res(201, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>"
                        + "<update-key>" + key + "</update-key><update-url>http://www.linkedin.com/updates?topic="
                        + key + "</update-url></update>");
            }
            default:
                return new Res(404, "text/xml; charset=utf-8", "<error><status>404</status></error>");
        }
    }

    private static String xml(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return !m.find() ? "" : m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Res facebook(Req r) {
        if (r.path.equals("/me/feed") && r.method.equals("POST")) {
            // Any non-empty access_token is accepted, unlike the Graph API, which checks that the
            // token is valid for the user.
            if (r.param("access_token").isEmpty()) {
                Res res = new Res("{\"error\":{\"message\":\"An active access token must be used to query information"
                        + " about the current user.\",\"type\":\"OAuthException\",\"code\":2500}}");
                res.code = 400;
                return res;
            }
            post("facebook", r.param("name") + "\n" + r.param("link"));
            return new Res(Map.of("id", "1000001_" + (2000 + sPosted.get("facebook").size())));
        }
        Res res = new Res("{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\","
                + "\"code\":2500}}");
        res.code = 404;
        return res;
    }
}
