// Stand-in for the app's backend (used by the tests and by the README's start): store, purchases,
// events, badges, rankings, love books, the ad and its images, the notice and FAQ boards; their
// seed data is the tables below.
package com.valralin.textat.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Raw;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.Report;
import com.valralin.textat.backend.State.User;
import com.valralin.textat.backend.State.Your;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Extras {
    /** Play SKUs: name, type, description, price, count, hot; the count text says what is given. */
    private static final String[][] GOODS = {
        {"textat_carrot_10", "none", "당근 10개", "₩1,100", "당근 10개", "0"},
        {"textat_carrot_30", "none", "당근 30개 + 보너스 3개", "₩3,300", "당근 33개", "1"},
        {"textat_carrot_100", "none", "당근 100개 + 보너스 20개", "₩11,000", "당근 120개", "0"},
        {"textat_period_30", "period", "30일 동안 모든 분석 보고서 무료", "₩4,900", "30일 분석정기권", "0"},
        {"textat_membership", "period", "매달 모든 분석 보고서 무료", "₩3,900", "플러스 멤버십", "0"},
    };
    /** Reward events (name, description, prize, title, carrots, event page) and carrot-piece rewards. */
    private static final String[][] EVENTS = {
        {"INVITE", "친구가 내 초대 코드로 가입하면 당근 3개를 드려요", "당근 3개", "친구 초대", "0", null},
        {"FACEBOOK_LIKE", "텍스텟 페이스북에 좋아요를 누르면 당근 1개를 드려요", "당근 1개", "페이스북 좋아요", "1", null},
        {"TWITTER_FOLLOW", "텍스텟 트위터를 팔로우하고 새 소식을 받아보세요", "새 소식", "트위터 팔로우", "0", null},
        {"SUMMER_EVENT", "여름 이벤트 페이지에서 참여 방법을 확인하세요", "여름 아바타", "여름 이벤트", "0", "summer"},
    };
    private static final String[][] PIECES = {
        {"TNKFACTORY", "광고에 참여하고 당근 조각을 모아보세요", "당근 조각", "무료 당근 충전소"},
        {"ATTENDANCE", "하루 한 번 접속하면 당근 조각 1개를 드려요", "당근 조각 1개", "매일 출석"},
        {"LETTER_REPLY", "받은 고민 편지에 답장하면 당근 조각 1개를 드려요", "당근 조각 1개", "고민 답장"},
    };
    /** Love books: id, subject, relation; episodes: id, subject, description, free after n days (-1 never). */
    private static final String[][] BOOKS = {{"b1", "연애의 온도", "LOVER"}, {"b2", "우정 수업", "FRIEND"}};
    private static final String[][][] EPISODES = {
        {{"1", "처음 설렘을 느낄 때", "썸의 시작을 알아차리는 법", "0"},
            {"2", "밀고 당기기의 기술", "답장 속도에 담긴 마음", "3"},
            {"3", "고백의 타이밍", "선톡과 고백 사이", "-1"}},
        {{"1", "좋은 친구의 조건", "오래 곁에 있는 사람들의 대화", "0"},
            {"2", "서운함을 말하는 법", "상처 주지 않고 마음 전하기", "3"},
            {"3", "오래가는 우정", "멀어진 친구에게 먼저 연락하기", "-1"}},
    };
    /** Event pages (name, title, body): the store's link-only event, home events, the avatar event. */
    private static final String[][] PAGES = {
        {"summer", "여름 이벤트", "<p>여름 동안 상대를 분석하면 여름 아바타를 드려요.</p>"},
        {"quiz", "퀴즈 친구 설치 이벤트", "<p>퀴즈 친구를 설치하면 당근 1개를 드려요.</p><a href=\"market://details?id="
                + "com.example.quizfriends\">설치하기</a>"},
        {"summer_avatar", "여름 아바타 이벤트", "<p>텍스텟 페이스북에 좋아요를 누르면 여름 아바타를 드려요.</p>"
                + "<button onclick=\"TEXTAT_BRIDGE.goLoveFacebook()\">좋아요 누르기</button>"
                + "<button onclick=\"TEXTAT_BRIDGE.eventAvatarClose()\">닫기</button>"},
    };
    /** The notice board (title, date, text) and the FAQ board (question, answer). */
    private static final String[][] NOTICES = {
        {"텍스텟 2.2.0 업데이트 안내", "2024.03.01", "답장 시간과 선톡 보고서가 새로워졌어요."},
        {"발렌타인 당근 이벤트", "2024.02.14", "이벤트 기간에 분석하면 당근 조각을 하나 더 드려요."},
        {"개인정보 처리방침 개정 안내", "2024.01.02", "개정된 처리방침은 1월 15일부터 적용돼요."},
    };
    private static final String[][] FAQ = {
        {"대화 파일은 어떻게 올리나요?", "카카오톡 대화방의 '대화 내보내기'에서 텍스텟을 골라 주세요."},
        {"당근은 어디에 쓰나요?", "특별 보고서를 열거나 고민편지를 보낼 때 써요."},
        {"분석한 대화 파일은 어떻게 되나요?", "설정에서 분석이 끝난 대화 파일을 지우도록 할 수 있어요."},
    };
    private static final String AD_PACKAGE = "com.example.quizfriends";
    private static final String STARTED = State.now14();
    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private Extras() {
    }

    static void register(BackendServer s) {
        s.on("GET", "/api/{u}/purchase/playstore", true, Extras::goods);
        s.on("POST", "/api/{u}/purchase/playstore", true, Extras::purchase);
        s.on("POST", "/api/{u}/event", true, r -> {
            for (String[] e : EVENTS) {
                if (e[0].equals(r.p("name")) && "COMPLETE".equals(r.p("status")) && r.user.events.add(e[0])) {
                    State.addCarrots(r.user, Integer.parseInt(e[4]));
                }
            }
            return "ok";
        });
        s.on("GET", "/api/{u}/badge", true, Extras::badges);
        s.on("GET", "/api/{u}/ranking/{type}/{period}", true, Extras::ranking);
        s.on("GET", "/api/{u}/lovebook", true, r -> {
            List<Object> books = new ArrayList<>();
            for (String[] b : BOOKS) {
                books.add(book(r.server, r.user, b));
            }
            return State.map("mainLoveBooks", books, "loveBooks", books);
        });
        s.on("GET", "/api/{u}/lovebook/{b}", true, Extras::episodes);
        s.on("GET", "/api/{u}/lovebook/{b}/{e}/free", true, r -> String.valueOf(episodeFree(r.user, r.v[1], r.v[2])));
        s.on("GET", "/api/{u}/lovebook/{b}/{e}", true, r -> {
            if (schedule(r.user, r.v[1], r.v[2]) != 0) {
                State.pay(r.user, 1);
            }
            String key = r.v[1] + "/" + r.v[2];
            r.user.episodes.add(key);
            r.user.bookAccess.put(r.v[1], State.now17());
            r.user.bookAccess.put(key, State.now17());
            return Raw.html(episodeHtml(r.v[1], r.v[2]));
        });
        s.on("POST", "/api/{u}/lovebook/{b}/subscription", true, r -> {
            r.user.subscriptions.put(r.v[1], Boolean.valueOf(r.p("subscription", "false")));
            return "ok";
        });
        s.on("GET", "/api/{u}/ad", true, r -> State.map("image", "ad_quiz_1.png|ad_quiz_2.png",
                "url", "market://details?id=" + AD_PACKAGE, "message", "친구와 함께 푸는 연애 퀴즈, 지금 설치해 보세요!",
                "package", AD_PACKAGE, "package_expire", LocalDate.now().plusDays(30).format(State.D8)));
        s.on("GET", "/api/{u}/ad/action/{what}", true, r -> {
            for (String pkg : r.p("adPackages", "").split("\\|")) {
                boolean first = r.user.adActions.add(r.v[1] + ":" + pkg);
                if (first && "installed".equals(r.v[1]) && AD_PACKAGE.equals(pkg)) {
                    State.addCarrots(r.user, 1);
                }
            }
            return "ok";
        });
        s.on("GET", "/event/{name}", false, r -> {
            for (String[] p : PAGES) {
                if (p[0].equals(r.v[0])) {
                    return Raw.html("<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"><title>" + p[1]
                            + "</title></head><body><h3>" + p[1] + "</h3>" + p[2] + "</body></html>");
                }
            }
            throw new Fail(404, "notfound");
        });
        s.on("GET", "/api/board/{type}/android", false, r -> {
            boolean notice = "notice".equals(r.v[0]);
            StringBuilder b = new StringBuilder("<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"><title>")
                    .append(notice ? "공지사항" : "자주 묻는 질문").append("</title></head><body>");
            for (String[] e : notice ? NOTICES : FAQ) {
                b.append("<h3>").append(e[0]).append("</h3>");
                for (int i = 1; i < e.length; i++) {
                    b.append("<p>").append(e[i]).append("</p>");
                }
            }
            return Raw.html(b.append("</body></html>").toString());
        });
        s.on("GET", "/images/{kind}/{file}", false, r -> new Raw("image/png", image(r.v[0] + "/" + r.v[1])));
    }

    private static Object goods(Req r) {
        List<Object> l = new ArrayList<>();
        for (String[] g : GOODS) {
            l.add(State.map("type", g[1], "name", g[0], "description", g[2], "price", g[3], "count", g[4], "hot", g[5]));
        }
        for (String[] e : EVENTS) {
            l.add(State.map("type", "event", "name", e[0], "description", e[1], "prize", e[2], "title", e[3],
                    "status", r.user.events.contains(e[0]) ? "COMPLETE" : "OPEN",
                    "fb", e[0].startsWith("FACEBOOK") ? "https://www.facebook.com/textat" : null,
                    "url", e[5] == null ? null : r.server.base + "/event/" + e[5]));
        }
        for (String[] p : PIECES) {
            l.add(State.map("type", "carrotpiece", "name", p[0], "description", p[1], "prize", p[2], "title", p[3]));
        }
        return l;
    }

    /**
     * A Play purchase as the app sends it (signedData = the purchase JSON, signature). Without
     * Google it is checked as far as it can be: a known product, state purchased, a signature, and
     * a purchase token not applied before (a repeat answers the balance without applying again).
     */
    private static Object purchase(Req r) {
        State st = r.server.state;
        JsonObject p;
        try {
            p = JsonParser.parseString(r.p("signedData", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "purchasefalse");
        }
        String sku = p.has("productId") ? p.get("productId").getAsString()
                : p.has("productIds") ? p.getAsJsonArray("productIds").get(0).getAsString() : "";
        String token = p.has("purchaseToken") ? p.get("purchaseToken").getAsString() : "";
        int state = p.has("purchaseState") ? p.get("purchaseState").getAsInt() : 0;
        String[] good = null;
        for (String[] g : GOODS) {
            good = g[0].equals(sku) ? g : good;
        }
        // Any non-empty signature passes here. A Play purchase signature is a Base64 RSA signature
        // of the signedData string, checkable against the app's Play public key, but this stub
        // never checks it against signedData.
        if (good == null || token.isEmpty() || state != 0 || r.p("signature", "").isEmpty()) {
            throw new Fail(400, "purchasefalse");
        }
        if (st.purchases.putIfAbsent(token, r.user.id) == null) {
            User u = r.user;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("당근 ([0-9]+)개").matcher(good[4]);
            if (m.find()) {
                State.addCarrots(u, Integer.parseInt(m.group(1)));
            } else {
                LocalDate from = State.passActive(u) && u.purchaseType.equals(good[0].endsWith("membership")
                        ? "SUBSCRIPTION" : "PERIOD") ? State.date(u.purchaseExpiresDate).plusDays(1) : LocalDate.now();
                u.purchaseType = good[0].endsWith("membership") ? "SUBSCRIPTION" : "PERIOD";
                u.purchaseExpiresDate = from.plusDays(29).format(State.D8);
                State.touch(u);
            }
        }
        return State.item(r.user);
    }

    /** A home event an operator opens for a user: a full page with an app to install, a slide, a notice, an avatar. */
    static Map<String, Object> homeEvent(BackendServer s, String id) {
        String page = s.base + "/event/" + id;
        switch (id) {
            case "quiz":
                return State.map("eventId", id, "eventTitle", "퀴즈 친구 설치 이벤트", "eventContent",
                        "퀴즈 친구를 설치하면 당근 1개를 드려요", "eventPopupUrl", page, "eventPackage", AD_PACKAGE,
                        "eventPackageExpire", LocalDate.now().plusDays(30).format(State.D8),
                        "eventComplete", "퀴즈 친구를 설치해 주셔서 고마워요. 당근 1개를 드렸어요!");
            case "summer":
                return State.map("eventId", id, "eventTitle", "여름 이벤트", "eventContent", "여름 아바타를 받아가세요",
                        "eventSlideUrl", page, "eventOkButton", "참여하기", "eventNoButton", "닫기");
            case "notice":
                return State.map("eventId", id, "eventTitle", "서버 점검 안내", "eventContent",
                        "내일 새벽 2시부터 4시까지 서버를 점검해요", "eventButton", "확인");
            case "summer_avatar":
                return State.map("eventAvatarName", "SUMMER_AVATAR", "eventAvatarUrl", page);
            default:
                throw new IllegalArgumentException("no event " + id);
        }
    }

    /** Carrot pieces given as a reward (offer wall, game); returns the data message pushed to the app. */
    static Map<String, String> rewardPieces(User u, int n) {
        Map<String, String> push = new HashMap<>();
        push.put("orgCarrotCount", String.valueOf(u.carrotCount));
        push.put("orgCarrotPieceCount", String.valueOf(u.carrotPieceCount));
        push.put("newCarrotPieceCount", String.valueOf(n));
        State.addPieces(u, n);
        return push;
    }

    /** Every badge with the partners that earned it (nickname, date), earned badges first. */
    private static Object badges(Req r) {
        State st = r.server.state;
        List<Object> have = new ArrayList<>(), not = new ArrayList<>();
        for (int no = 1; no <= Reports.BADGES.length; no++) {
            List<String> holders = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Report rep : st.reportsOf(r.user.id, null)) {
                Your y = st.yours.get(rep.yourId);
                if (y != null && rep.badges.contains(no) && !seen.contains(y.id)) {
                    seen.add(y.id);
                    holders.add(y.nickname);
                    holders.add(rep.createTime);
                }
            }
            (holders.isEmpty() ? not : have).add(Arrays.asList(no, Reports.BADGES[no - 1][0], Reports.BADGES[no - 1][1],
                    holders));
        }
        have.addAll(not);
        return have;
    }

    /** Top three partners by the latest report of the period: toward the user (recv) and from them (send). */
    private static Object ranking(Req r) {
        State st = r.server.state;
        String type = r.v[1];
        int k = Arrays.asList("love", "like", "intimacy", "length", "count").indexOf(type);
        if (k < 0) {
            throw new Fail(400, "rankingfalse");
        }
        int months = "1month".equals(r.v[2]) ? 1 : "3month".equals(r.v[2]) ? 3 : 12;
        String since = LocalDateTime.now().minusMonths(months).format(State.D14);
        Map<String, Report> latest = new HashMap<>();
        for (Report rep : st.reportsOf(r.user.id, null)) {
            if (rep.createTime.compareTo(since) >= 0 && st.yours.containsKey(rep.yourId)) {
                latest.putIfAbsent(rep.yourId, rep);
            }
        }
        if (latest.isEmpty()) {
            return null;
        }
        Map<String, Object> out = State.map();
        for (int side = 1; side >= 0; side--) {
            List<Report> l = new ArrayList<>(latest.values());
            final int s = side;
            l.sort((a, b) -> Double.compare(value(b, k, s), value(a, k, s)));
            double max = Math.max(1e-9, value(l.get(0), k, s));
            Map<String, Object> m = State.map();
            for (int i = 0; i < 3 && i < l.size(); i++) {
                Your y = st.yours.get(l.get(i).yourId);
                double v = value(l.get(i), k, s);
                m.put("your_" + i, State.map("avatar", y.avatar, "nickname", y.nickname));
                m.put(type + "_percent_" + i, k < 3 ? v : State.round1(100 * v / max));
                m.put(type + "_text_" + i, k < 3 ? Math.round(v) + "점" : k == 3 ? "평균 " + State.round1(v) + "자"
                        : (int) v + "개");
            }
            out.put(side == 1 ? "recvRanking" : "sendRanking", m);
        }
        return out;
    }

    private static double value(Report rep, int k, int side) {
        return k < 3 ? (side == 0 ? rep.userV : rep.yourV)[k] : k == 3 ? (side == 0 ? rep.userLen : rep.yourLen)
                : side == 0 ? rep.send : rep.recv;
    }

    // ---- love books ----------------------------------------------------------------------------

    private static String[] episode(String book, String ep) {
        for (int b = 0; b < BOOKS.length; b++) {
            for (String[] e : EPISODES[b]) {
                if (BOOKS[b][0].equals(book) && e[0].equals(ep)) {
                    return e;
                }
            }
        }
        throw new Fail(400, "lovebookfalse");
    }

    /** 0 = open (free or unlocked), n > 0 = free in n days, -1 = carrots only. */
    private static int schedule(User u, String book, String ep) {
        int after = Integer.parseInt(episode(book, ep)[3]);
        if (after == 0 || u.episodes.contains(book + "/" + ep)) {
            return 0;
        }
        if (after < 0) {
            return -1;
        }
        long since = ChronoUnit.DAYS.between(State.date(u.createTime), LocalDate.now());
        return (int) Math.max(0, after - since);
    }

    static boolean episodeFree(User u, String book, String ep) {
        return schedule(u, book, ep) == 0;
    }

    /** The episode attached to a partner's n-th report: the book of the relation, in turn. */
    static String episodeFor(String relation, int n) {
        int b = "LOVER".equals(relation) ? 0 : 1;
        return BOOKS[b][0] + "/" + EPISODES[b][n % EPISODES[b].length][0];
    }

    static String episodeSubject(String id) {
        String[] ids = id.split("/");
        return episode(ids[0], ids[1])[1];
    }

    static String episodeHtml(String book, String ep) {
        String[] e = episode(book, ep);
        return "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"><title>" + e[1] + "</title></head><body><h2>"
                + e[0] + ". " + e[1] + "</h2><p>" + e[2] + "</p></body></html>";
    }

    static boolean newLoveBook(User u) {
        for (String[] b : BOOKS) {
            if (!u.bookAccess.containsKey(b[0])) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> book(BackendServer s, User u, String[] b) {
        boolean free = false, unlock = false;
        for (String[] e : EPISODES[b[0].equals("b1") ? 0 : 1]) {
            free |= "0".equals(e[3]);
            unlock |= u.episodes.contains(b[0] + "/" + e[0]);
        }
        return State.map("id", b[0], "userId", u.id, "loveBookId", b[0], "createTime", STARTED,
                "accessTime", u.bookAccess.get(b[0]), "subject", b[1], "image", s.base + "/images/lovebook/" + b[0]
                        + "_main.png", "coverImage", s.base + "/images/lovebook/" + b[0] + "_cover.png",
                "lastEpisodeTime", STARTED, "subscription", u.subscriptions.getOrDefault(b[0], false),
                "isBookmark", false, "free", free, "unlock", unlock);
    }

    private static Object episodes(Req r) {
        String b = r.v[1];
        episode(b, "1");
        r.user.bookAccess.put(b, State.now17());
        List<Object> l = new ArrayList<>();
        for (String[] e : EPISODES[b.equals("b1") ? 0 : 1]) {
            l.add(State.map("loveBookId", b, "episodeId", e[0], "subject", e[1], "description", e[2],
                    "schedule", schedule(r.user, b, e[0]), "accessTime", r.user.bookAccess.get(b + "/" + e[0])));
        }
        return State.map("episodes", l);
    }

    /** A plain coloured PNG per file name (ad banners, love-book covers). */
    private static synchronized byte[] image(String name) throws Exception {
        if (!IMAGES.containsKey(name)) {
            BufferedImage img = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x808080 | name.hashCode() & 0x7f7f7f));
            g.fillRect(0, 0, 480, 240);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            IMAGES.put(name, out.toByteArray());
        }
        return IMAGES.get(name);
    }
}
