// Stand-in for the BungeeCord proxy, which no registry here serves (only its API): loads plugins/ with
// the API's own PluginManager, holds a few backend servers and the players that join, runs their commands
// and prints what is sent to them. Members that neither the plug-in nor the PluginManager calls throw.
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyStandIn extends ProxyServer {

	final File folder;
	final Logger logger = Logger.getLogger("Proxy");
	final PluginManager plugins;
	final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	final CommandSender console = sender("Konsole", List.of(), null);

	ProxyStandIn(File folder) {
		this.folder = folder;
		plugins = new PluginManager(this);
		server("lobby", 25566, "Lobby");
		server("bedwars", 25567, "BedWars");
		server("skywars", 25568, "SkyWars");
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		ProxyStandIn proxy = new ProxyStandIn(new File(args[0]));
		ProxyServer.setInstance(proxy);
		proxy.plugins.detectPlugins(proxy.getPluginsFolder());
		proxy.plugins.loadPlugins();
		proxy.plugins.enablePlugins();
		PrintWriter server = new PrintWriter(new FileWriter(args[1]), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			ProxiedPlayer player = proxy.players.get(words[0]);
			if (words[0].equals("server")) {
				server.println(line.trim().substring(6).trim());
			} else if (words[0].equals("join") && words.length > 2 && proxy.servers.containsKey(words[2])) {
				proxy.players.put(words[1], proxy.<ProxiedPlayer>sender(words[1], Arrays.asList(words).subList(3, words.length), words[2]));
				System.out.println("proxy: " + words[1] + " joined " + words[2]);
			} else if (words[0].equals("stop")) {
				proxy.stop();
			} else if (player != null && words.length > 1 && words[1].startsWith("/")) {
				if (!proxy.plugins.dispatchCommand(player, line.trim().substring(words[0].length()).trim().substring(1))) {
					System.out.println("proxy: no command " + words[1] + " is registered");
				}
			} else if (!line.isBlank()) {
				System.out.println("proxy: join <player> <" + String.join("|", proxy.servers.keySet())
						+ "> [permission...] | <player> /<command> [args] | server <line> | stop");
			}
		}
	}

	void server(String name, int port, String motd) {
		InetSocketAddress address = InetSocketAddress.createUnresolved("localhost", port);
		servers.put(name, (ServerInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServerInfo.class },
				(self, method, args) -> switch (method.getName()) {
					case "getName", "toString" -> name;
					case "getAddress", "getSocketAddress" -> address;
					case "getMotd" -> motd;
					case "hashCode" -> System.identityHashCode(self);
					case "equals" -> self == args[0];
					default -> throw new UnsupportedOperationException(method.getName());
				}));
	}

	@SuppressWarnings("unchecked")
	<T> T sender(String name, List<String> permissions, String start) {
		String[] current = { start };
		Server connection = (Server) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Server.class },
				(self, method, args) -> method.getName().equals("getInfo") ? servers.get(current[0]) : unsupported(method.getName()));
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { start == null ? CommandSender.class : ProxiedPlayer.class },
				(self, method, args) -> switch (method.getName()) {
					case "getName", "toString" -> name;
					case "hashCode" -> System.identityHashCode(self);
					case "equals" -> self == args[0];
					case "hasPermission" -> start == null || permissions.contains(args[0]);
					case "getServer" -> connection;
					case "sendMessage" -> print(name, args[args.length - 1]);
					case "connect" -> {
						current[0] = ((ServerInfo) args[0]).getName();
						// Switches the server at once and never fails; BungeeCord's connect works
						// asynchronously, fires events and can fail.
						yield print("proxy", name + " is now on " + current[0]);
					}
					default -> unsupported(method.getName());
				});
	}

	static Object print(String name, Object message) {
		BaseComponent[] components = message instanceof BaseComponent[] ? (BaseComponent[]) message
				: message instanceof BaseComponent ? new BaseComponent[] { (BaseComponent) message } : null;
		String text = components == null ? String.valueOf(message) : BaseComponent.toPlainText(components);
		for (String line : ChatColor.stripColor(text).split("\n")) {
			if (!line.isBlank()) {
				System.out.println("[" + name + "] " + line + (components == null ? "" : clicks(components)));
			}
		}
		return null;
	}

	static String clicks(BaseComponent[] components) {
		String clicks = "";
		for (BaseComponent component : components) {
			if (component.getClickEvent() != null) {
				clicks += "  [" + component.getClickEvent().getValue() + "]";
			}
			if (component.getExtra() != null) {
				clicks += clicks(component.getExtra().toArray(new BaseComponent[0]));
			}
		}
		return clicks;
	}

	static <T> T unsupported(String name) {
		throw new UnsupportedOperationException(name);
	}

	public String getName() {
		return "ProxyStandIn";
	}

	/**
	 * Returns a fixed string; BungeeCord reports its own build version.
	 */
	public String getVersion() {
		return "1.21";
	}

	/**
	 * Ignores args and returns the key in red; BungeeCord looks the key up in its message bundle
	 * and formats args into it.
	 */
	public String getTranslation(String name, Object... args) {
		return "\u00a7c" + name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	public ProxiedPlayer getPlayer(UUID uuid) {
		return unsupported("getPlayer");
	}

	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	public PluginManager getPluginManager() {
		return plugins;
	}

	public ConfigurationAdapter getConfigurationAdapter() {
		return unsupported("getConfigurationAdapter");
	}

	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		unsupported("setConfigurationAdapter");
	}

	public ReconnectHandler getReconnectHandler() {
		return unsupported("getReconnectHandler");
	}

	public void setReconnectHandler(ReconnectHandler handler) {
		unsupported("setReconnectHandler");
	}

	public void stop() {
		stop("stopped");
	}

	/**
	 * Prints the reason and exits the JVM at once; BungeeCord's stop also disables each plugin
	 * first, so no onDisable runs here.
	 */
	public void stop(String reason) {
		System.out.println("proxy: " + reason);
		System.exit(0);
	}

	public void registerChannel(String channel) {
		unsupported("registerChannel");
	}

	public void unregisterChannel(String channel) {
		unsupported("unregisterChannel");
	}

	public Collection<String> getChannels() {
		return unsupported("getChannels");
	}

	public String getGameVersion() {
		return unsupported("getGameVersion");
	}

	public int getProtocolVersion() {
		return unsupported("getProtocolVersion");
	}

	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return unsupported("constructServerInfo");
	}

	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return unsupported("constructServerInfo");
	}

	public CommandSender getConsole() {
		return console;
	}

	public File getPluginsFolder() {
		return new File(folder, "plugins");
	}

	public TaskScheduler getScheduler() {
		return unsupported("getScheduler");
	}

	public int getOnlineCount() {
		return players.size();
	}

	public void broadcast(String message) {
		unsupported("broadcast");
	}

	public void broadcast(BaseComponent... message) {
		unsupported("broadcast");
	}

	public void broadcast(BaseComponent message) {
		unsupported("broadcast");
	}

	/**
	 * Always empty; BungeeCord takes disabled commands from its config.
	 */
	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	/**
	 * Only isLogCommands answers, with false; BungeeCord returns its loaded configuration.
	 */
	public ProxyConfig getConfig() {
		return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ProxyConfig.class },
				(self, method, args) -> method.getName().equals("isLogCommands") ? false : unsupported(method.getName()));
	}

	public Collection<ProxiedPlayer> matchPlayer(String partialName) {
		return unsupported("matchPlayer");
	}

	public Title createTitle() {
		return unsupported("createTitle");
	}

	public Unsafe unsafe() {
		return unsupported("unsafe");
	}

}
