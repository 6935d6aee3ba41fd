/*
 * Stands in for the game's server: the HTTP endpoints (server list, register, nick, role
 * creation, version status, fresher_lost, order numbers, data repair, resource and update
 * download) and the TCP socket protocol of every game command, on loopback, with a small in-memory
 * state per account.
 * Not a rebuilt game server: it answers what the client sends, from its state, and credits nothing.
 *
 * Settings (system properties):
 *   stubserver.ip          address it binds to and names in the server list (127.0.0.1)
 *   stubserver.listPort    HTTP port of the server list URL (8080)
 *   stubserver.httpPort    HTTP port of the game endpoints, named in the server list (8085)
 *   stubserver.tcpPort     socket port named in the server list (10415; 0 = any free port)
 *   stubserver.level       level of a seeded player (30)
 *   stubserver.newAccounts comma list of open ids that start without a role; "*" = every unknown
 *                          open id ("new")
 *   stubserver.newVersion  version that /status reports (none: 0.0.0, i.e. nothing newer)
 *   stubserver.areas       number of areas in the server list, all on this server (1); a role
 *                          lives in the first
 *   stubserver.resDir      folder (searched with its sub folders) that /res/{texture|ani}/NAME is
 *                          served from, and whose cfg/npc.dat names the gold-jehad enemies (src/main/assets)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps accounts in two maps, by open id and by uid, and serves them over HTTP and a socket. An
 * account is created on first use and given a role unless newAccounts lists its open id. start()
 * seeds the system sender and the "other" players before listening, so a player seeded later finds
 * them as friends and robbers. Each socket connection runs on its own daemon thread: command 1
 * binds it to the account named in field 10, Answers fills the reply under the server lock, and a
 * frame goes back only when the request carried a Cseq. recharge() counts VIP steps: a total of
 * 1200 passes 1, 500 and 1000, so the grade is 3.
 */
public final class StubServer {
	public static final String SERVER_ID = "1";
	public static final String SERVER_NAME = "一区";

	final String ip = System.getProperty("stubserver.ip", "127.0.0.1");
	final int listPort = Integer.getInteger("stubserver.listPort", 8080);
	final int httpPort = Integer.getInteger("stubserver.httpPort", 8085);
	final int tcpPort = Integer.getInteger("stubserver.tcpPort", 10415);
	final int seededLevel = Integer.getInteger("stubserver.level", 30);
	final String newAccounts = System.getProperty("stubserver.newAccounts", "new");
	final String newVersion = System.getProperty("stubserver.newVersion", "0.0.0");
	final int areas = Integer.getInteger("stubserver.areas", 1);
	final File resDir = new File(System.getProperty("stubserver.resDir", "src/main/assets"));
	/** The newer client that /status names (/res/lrsg.apk): the package the build makes (aapt's resource apk). */
	final File apk = new File("target/aapt/resources.ap_");

	private final Map<String, Account> byOpenid = new LinkedHashMap<>();
	private final Map<Integer, Account> byUid = new LinkedHashMap<>();
	/** Player uids: the client takes uids up to 30000 for robots and sends no fight result against them. */
	private int nextUid = 30001;
	private int nextId = 1000;
	private final List<HttpServer> http = new ArrayList<>();
	private final List<ExecutorService> pools = new ArrayList<>();
	private ServerSocket tcp;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	final Answers answers = new Answers(this);
	/** Every command code answered so far, in order (for checks). */
	public final List<Integer> answered = new CopyOnWriteArrayList<>();
	/** Every HTTP path asked so far, in order (for checks). */
	public final List<String> asked = new CopyOnWriteArrayList<>();

	private StubServer() {
	}

	/** Starts the HTTP and socket listeners on loopback and seeds the other players. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.seedOthers();
		s.listen();
		return s;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start();
		System.out.println("stub server: http " + s.ip + ":" + s.listPort + "," + s.httpPort + " tcp " + s.tcpPort());
		Thread.currentThread().join();
	}

	public synchronized void stop() {
		for (HttpServer h : http) {
			h.stop(0);
		}
		http.clear();
		for (ExecutorService p : pools) {
			p.shutdownNow();
		}
		pools.clear();
		try {
			if (tcp != null) {
				tcp.close();
			}
		} catch (IOException ignored) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	/** Command codes that had no entry in the answer table (answered with code 1). */
	public List<Integer> unknownCommands() {
		return new ArrayList<>(answers.unknown);
	}

	/** The connection drops: every live client socket is closed (a test's or the host's call). */
	public void dropConnections() {
		for (Conn c : conns) {
			c.close();
		}
	}

	/** The socket port goes down and refuses new connections; HTTP stays up (a test's or the host's call). */
	public void refuseSockets() throws IOException {
		tcp.close();
		dropConnections();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	// ---- accounts

	/** The account of an open id, made on first use (with or without a role, as the settings say). */
	public synchronized Account account(String openid) {
		Account a = byOpenid.get(openid);
		if (a == null) {
			a = new Account(openid);
			a.uid = nextUid++;
			byOpenid.put(openid, a);
			byUid.put(a.uid, a);
			boolean fresh = "*".equals(newAccounts) || Arrays.asList(newAccounts.split(",")).contains(openid);
			if (!fresh) {
				Seed.role(this, a, "玩家" + a.uid, seededLevel);
			}
		}
		return a;
	}

	public synchronized Account byUid(int uid) {
		return byUid.get(uid);
	}

	public synchronized List<Account> accounts() {
		return new ArrayList<>(byUid.values());
	}

	synchronized int newId() {
		return nextId++;
	}

	private void seedOthers() {
		// the sender of system mails (gift and recharge notices); not a player others find
		Account system = new Account("system");
		system.uid = Seed.SYSTEM_UID;
		system.nick = "系统";
		byUid.put(system.uid, system);
		for (int i = 0; i < Seed.OTHER_NICKS.length; i++) {
			Account o = account("other" + (i + 1));
			o.nick = Seed.OTHER_NICKS[i];
			o.country = i % 3;
			o.level = 10 + 5 * i;
			o.armoryRank = 10 + i;
			Seed.escort(o.tent(1), Seed.now()); // something to rob
		}
	}

	// ---- pushes

	/**
	 * Sends a push to every live connection of the account: a response frame whose Cseq is the
	 * notification code. Only a test's or the host's call sends one.
	 */
	public void push(Account a, int code, Wire.Out fields) {
		byte[] frame = fields.frame(Wire.b().i64(code).bytes(), false);
		for (Conn c : conns) {
			if (c.account == a) {
				c.write(frame);
			}
		}
	}

	/** The total charge (rmb) each VIP grade from 1 needs: the stand-in's own steps. */
	private static final int[] VIP_CHARGED = { 1, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

	/**
	 * A recharge, on a test's or the host's own call only (the server credits nothing by
	 * itself): the account gets the money, a money mail, and push 200 tells the client. The VIP
	 * grade is the number of VIP_CHARGED steps the total charged reaches, never below the grade the
	 * account had.
	 */
	public synchronized void recharge(Account a, int rmb, int money) {
		a.money += money;
		a.charged += rmb;
		int vip = 0;
		while (vip < VIP_CHARGED.length && a.charged >= VIP_CHARGED[vip]) {
			vip++;
		}
		a.vip = Math.max(a.vip, vip);
		if (rmb >= 30) {
			a.monthCard = 30;
		}
		Account.Mail m = Seed.mail(this, a, 107, Seed.SYSTEM_UID, 0, "", Seed.now());
		m.rmb = rmb;
		m.money = money;
		push(a, 200, fields().i32(10, m.id).i32(11, rmb).i32(12, money).i32(13, m.time).i32(14, a.charged).i32(15, a.vip)
				.i32(16, a.dailyLogin[0] == 0 ? 1 : 0));
	}

	/** A field list for push(): e.g. fields().i32(10, mailId).i32(11, rmb). */
	public static Wire.Out fields() {
		return new Wire.Out();
	}

	// ---- listeners

	private void listen() throws IOException {
		InetAddress addr = InetAddress.getByName(ip);
		int[] ports = listPort == httpPort ? new int[] { listPort } : new int[] { listPort, httpPort };
		for (int p : ports) {
			HttpServer h = HttpServer.create(new InetSocketAddress(addr, p), 16);
			h.createContext("/", this::http);
			ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "stub-http"));
			pools.add(pool);
			h.setExecutor(pool);
			h.start();
			http.add(h);
		}
		tcp = new ServerSocket(tcpPort, 16, addr);
		daemon(this::accept, "stub-accept").start();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				Socket s = tcp.accept();
				s.setTcpNoDelay(true);
				Conn c = new Conn(s);
				conns.add(c);
				daemon(c::run, "stub-conn").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client socket: reads request frames in order and writes each answer. */
	final class Conn {
		final Socket socket;
		Account account;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				Wire.Req q;
				while ((q = Wire.read(in)) != null) {
					if ((q.method & 0x80) != 0) {
						continue; // the client's reply to a server request: nothing to do
					}
					byte[] cseq = q.raw(0);
					int cmd = q.i(2);
					Wire.Out o = new Wire.Out();
					synchronized (StubServer.this) {
						if (cmd == 1) {
							account = account(q.str(10));
						}
						answers.answer(cmd, account, q, o);
					}
					answered.add(cmd);
					if (cseq != null) {
						write(o.frame(cseq, true));
					}
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
			}
		}

		synchronized void write(byte[] frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	// ---- HTTP

	private void http(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getRawPath();
		Map<String, String> p = query(x.getRequestURI().getRawQuery());
		asked.add(path);
		int status = 200;
		byte[] body;
		synchronized (this) {
			if (path.startsWith("/res/")) {
				File use = path.equals("/res/lrsg.apk") ? apk : find(resDir, path.substring(path.lastIndexOf('/') + 1));
				if (use != null) {
					body = Files.readAllBytes(use.toPath());
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			} else {
				String text = httpAnswer(path, p);
				if (text == null) {
					status = 404;
					text = "not found";
				}
				body = text.getBytes(StandardCharsets.UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type", path.startsWith("/res/") ? "application/octet-stream" : "text/plain");
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** The first file of that name under dir (the assets keep textures and animations in sub folders). */
	private static File find(File dir, String name) {
		File[] list = dir.listFiles();
		if (list == null || name.isEmpty()) {
			return null;
		}
		for (File f : list) {
			if (f.isFile() && f.getName().equals(name)) {
				return f;
			}
		}
		for (File f : list) {
			File r = f.isDirectory() ? find(f, name) : null;
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private String httpAnswer(String path, Map<String, String> p) {
		switch (path) {
		case "/serverlist": {
			Account a = account(p.getOrDefault("open_id", ""));
			int level = a.hasRole ? a.level : 0;
			String nick = a.hasRole ? a.nick : "-";
			StringBuilder list = new StringBuilder(a.openid + "|" + SERVER_NAME + ",2," + nick + "," + level + "," + ip + "," + httpPort + "," + tcpPort() + "," + SERVER_ID);
			for (int i = 2; i <= areas; i++) {
				list.append(";").append(i).append("区,1,-,0,").append(ip).append(",").append(httpPort).append(",").append(tcpPort()).append(",").append(i);
			}
			return list.toString();
		}
		case "/register": {
			Account a = account(p.getOrDefault("open_id", ""));
			return a.hasRole ? "exists" : "ok," + Seed.randomNick();
		}
		case "/get_random_nick":
			return Seed.randomNick();
		case "/change": {
			Account a = account(p.getOrDefault("open_id", ""));
			if (a.hasRole) {
				return "exists";
			}
			String nick = p.getOrDefault("nick", "");
			if (nick.isEmpty()) {
				nick = Seed.randomNick();
			}
			int country = 0;
			try {
				country = Integer.parseInt(p.getOrDefault("country", "0"));
			} catch (NumberFormatException ignored) {
			}
			Seed.role(this, a, nick, 1);
			a.country = country;
			return "ok";
		}
		case "/status":
			return newVersion + ";0;http://" + ip + ":" + httpPort + "/res/lrsg.apk;" + "新版本";
		case "/fresher_lost":
		case "/login_notice":
			return "ok";
		case "/lrsgtradenoquery": {
			int n = newId();
			return System.currentTimeMillis() / 1000 + ";" + n;
		}
		case "/change_data_stream":
			return "ok";
		default:
			return null;
		}
	}

	/** Query parameters; the client sends some values (nick) raw, so undecodable ones stay as they are. */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
			}
			m.put(k, v);
		}
		return m;
	}
}
