// Stand-in for the network's information/report server and for the licence server, which cannot be
// reached from here. It speaks the plug-in's protocol (README, Protocol) on 5000 and on the report
// port 5001, and on 443 (HTTPS) serves the update jar and refuses every licence.
// Lines read from standard input send packets to the proxies connected to the report port.
import de.fendavio.netty.DataSerializer;
import de.fendavio.report.main.MD5;
import de.fendavio.report.report.RandomString;
import de.fendavio.report.report.SimpleUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

	static final int REPORT_PORT = 5001;
	static final NioEventLoopGroup group = new NioEventLoopGroup();
	static final List<Channel> proxies = new CopyOnWriteArrayList<>();
	static final Set<Integer> ports = new HashSet<>();
	static final ExecutorService sender = Executors.newSingleThreadExecutor();
	static String version = "1.6";

	public static void main(String[] args) throws Exception {
		listen(5000);
		listen(REPORT_PORT);
		HttpsServer https = licence(args[1], args[2]);
		https.createContext("/report/alpha.jar", exchange -> answer(exchange, Files.readAllBytes(Path.of(args[0]))));
		say("listening on 5000 and " + REPORT_PORT + ", the jar and the licence server on 443");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("version") && words.length == 2) {
				version = words[1];
				sendAll(6, version);
			} else if (words[0].equals("ports")) {
				sendAll(8, "ports");
			} else if (words[0].equals("fallback") && words.length == 2) {
				listen(Integer.parseInt(words[1]));
				sendAll(10, Integer.parseInt(words[1]), "localhost");
			} else if (words[0].equals("answer") && words.length == 3) {
				sendAll(0, Integer.parseInt(words[1]), Boolean.parseBoolean(words[2]));
			} else if (words[0].equals("report") && words.length == 5) {
				sendAll(9, words[1], words[2], new RandomString(7).nextString(), words[3].toUpperCase(), "WAITING",
						new SimpleUtils().getDate(), new SimpleUtils().getTime(), words[4]);
			} else {
				say("version <v> | ports | fallback <port> | answer <request id> <true|false> | report <reporter> <target> <reason> <server>");
			}
		}
	}

	static void say(String text) {
		System.out.println("server: " + text);
	}

	static void listen(int port) throws InterruptedException {
		if (!ports.add(port)) {
			return;
		}
		new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<Channel>() {

			@Override
			protected void initChannel(Channel channel) {
				channel.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {

					@Override
					protected void channelRead0(ChannelHandlerContext ctx, ByteBuf buf) {
						while (buf.isReadable()) {
							receive(ctx.channel(), new DataSerializer(buf));
						}
					}

					@Override
					public void channelInactive(ChannelHandlerContext ctx) {
						proxies.remove(ctx.channel());
					}
				});
			}
		}).bind("127.0.0.1", port).sync();
	}

	static void receive(Channel channel, DataSerializer data) {
		int id = data.readInt();
		if (id == 1) {
			say("a proxy registered at the information server (" + data.readString() + ")");
			send(channel, 6, version);
			send(channel, 7, REPORT_PORT, "localhost");
		} else if (id == 2) {
			proxies.add(channel);
			say("a proxy registered at the report server (" + data.readString() + ")");
		} else if (id == 3) {
			say("servers of the proxy: " + data.readString());
		} else if (id == 4) {
			List<Object> report = new ArrayList<>(List.of(9));
			for (int i = 0; i < 8; i++) {
				report.add(data.readString());
			}
			say("report " + report.subList(1, 9));
			sendAll(report.toArray());
		} else if (id == 5) {
			say("ticket " + data.readString() + " completed: " + data.readBoolean());
		} else {
			say("unknown packet " + id);
			channel.close();
		}
	}

	static void sendAll(Object... fields) {
		for (Channel proxy : proxies) {
			send(proxy, fields);
		}
	}

	static void send(Channel channel, Object... fields) {
		sender.execute(() -> {
			ByteBuf buf = Unpooled.buffer();
			DataSerializer data = new DataSerializer(buf);
			for (Object field : fields) {
				if (field instanceof Integer) {
					data.writeInt((Integer) field);
				} else if (field instanceof Boolean) {
					data.writeBoolean((Boolean) field);
				} else {
					data.writeString((String) field);
				}
			}
			channel.writeAndFlush(buf).syncUninterruptibly();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}

	static HttpsServer licence(String keyStore, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(keyStore), password.toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Each request under /api/ gets the same fixed refusal, whatever path, licence key or data
		// it carries, unlike a real licence server, whose answer would depend on the licence; the
		// body is the Base64 of the text, a dash, then MD5.getMD5 of that same text.
		https.createContext("/api/", exchange -> {
			String text = "2#Diese Lizenz ist nicht gueltig.#false";
			answer(exchange, (Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "-" + MD5.getMD5(text)).getBytes());
		});
		https.start();
		return https;
	}

	static void answer(HttpExchange exchange, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

}
