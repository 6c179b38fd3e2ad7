/*
 * Runs the plug-in from the built jar in a temporary plugins folder, with its profile service
 * pointed at a local StandInProfileService. Each test sends lines through proxy.run and checks two
 * things: the reply text against Messages.yml, and the files the plug-in writes. reset runs before
 * each test and changes the plug-in's in-memory configurations through reflection. All tests share
 * one proxy and one data folder, so the state left on disk carries over between tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Loads the packaged plug-in into the stand-in proxy, as the proxy loads it, and drives it with
 * typed lines, as an admin ("Admin") and as players without permissions.
 */
class PaintThemWhiteTest
{
  static StandInProxy proxy;
  static File data;
  
  @BeforeAll
  static void start(@TempDir Path dir) throws Exception
  {
    // Port 0 lets the system pick a free port, and getAddress().getPort() reads back the port
    // actually bound.
    int port = StandInProfileService.start(0).getAddress().getPort();
    data = Files.createDirectories(dir.resolve("plugins/PaintThemWhite")).toFile();
    Files.copy(Path.of("target/PaintThemWhite.jar"), dir.resolve("plugins/PaintThemWhite.jar"));
    // Config.yml must be written before the proxy starts, because load copies the packaged default
    // only when the file is absent, so the rewritten service URL survives.
    Files.writeString(data.toPath().resolve("Config.yml"), Files.readString(Path.of("src/main/resources/Config.yml")).replace("https://api.mojang.com", "http://127.0.0.1:" + port));
    // Only "Admin" gets every permission; any other name, such as Eve, has none.
    proxy = new StandInProxy(dir.resolve("plugins").toFile(), "Admin");
  }
  
  /** Both modes off and both lists empty, in the plug-in's own configurations. */
  @BeforeEach
  void reset() throws Exception
  {
    // These calls change the values held in the plug-in's static fields; nothing here writes the
    // files.
    live("cfg").set("PTW.status", "off");
    live("cfg").set("PTW.maintenancemode", "off");
    for (String list : List.of("whl", "wtm"))
    {
      for (String key : live(list).getKeys())
      {
        // Setting a key to null removes it, so both lists end up empty.
        live(list).set(key, null);
      }
    }
  }
  
  static Configuration live(String field) throws Exception
  {
    // The plug-in's classes come from the PluginManager's own loader, so the fields are reached by
    // reflection, with a null target because they are static.
    return (Configuration) proxy.getPluginManager().getPlugin("PaintThemWhite").getClass().getField(field).get(null);
  }
  
  static Configuration file(String name) throws Exception
  {
    return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(data, name));
  }
  
  static String msg(String key) throws Exception
  {
    // For example, "CMD_WHITELIST.msg2" reads en.CMD_WHITELIST.msg2, then turns its & codes into
    // colors and strips them. This matches how the player proxy strips what it is sent.
    return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', file("Messages.yml").getString("en." + key)));
  }
  
  static String uuid(String name)
  {
    return StandInProxy.uuid(name).toString();
  }
  
  @Test
  void startWritesTheDefaultFilesAndRegistersTheCommands()
  {
    for (String name : List.of("Config.yml", "Whitelist.yml", "Messages.yml", "Wartungsmodus.yml"))
    {
      assertTrue(new File(data, name).isFile(), name);
    }
    // The command map holds aliases as separate keys, so both "wl" and "whitelist" must appear.
    List<String> commands = proxy.getPluginManager().getCommands().stream().map(entry -> entry.getKey()).toList();
    assertTrue(commands.containsAll(List.of("whitelist", "wl", "wartungsmodus", "wm", "maintenancemode", "mm")), commands.toString());
  }
  
  @Test
  void whitelistTogglesAndResetsAnOtherStatus() throws Exception
  {
    assertEquals(msg("CMD_WHITELIST.msg2"), proxy.run("Admin whitelist"));
    assertEquals("on", file("Config.yml").getString("PTW.status"));
    assertEquals(msg("CMD_WHITELIST.msg3"), proxy.run("Admin wl"));
    assertEquals("off", file("Config.yml").getString("PTW.status"));
    // "maybe" is neither on nor off, so the toggle answers msg4 and sets the status to off.
    live("cfg").set("PTW.status", "maybe");
    assertEquals(msg("CMD_WHITELIST.msg4"), proxy.run("Admin whitelist"));
    assertEquals("off", file("Config.yml").getString("PTW.status"));
    assertEquals("en", file("Config.yml").getString("PTW.language"));
  }
  
  @ParameterizedTest
  @CsvSource({ "whitelist, CMD_WHITELIST, Whitelist.yml", "wm, CMD_WARTUNGSMODUS, Wartungsmodus.yml" })
  void listsAddListAndRemoveInTheirOwnFile(String command, String messages, String name) throws Exception
  {
    String config = Files.readString(data.toPath().resolve("Config.yml"));
    // An empty list is answered with msg1 followed by "none".
    assertEquals(msg(messages + ".list.msg1") + "none", proxy.run("Admin " + command + " list"));
    assertEquals(msg(messages + ".add.msg2").replace("%p%", "Alice"), proxy.run("Admin " + command + " add Alice"));
    proxy.run("Admin " + command + " add Bob");
    assertEquals("Alice", file(name).getString(uuid("Alice")));
    assertEquals("Bob", file(name).getString(uuid("Bob")));
    assertEquals(msg(messages + ".list.msg1") + "Alice, Bob", proxy.run("Admin " + command + " list"));
    assertEquals(msg(messages + ".remove.msg3").replace("%p%", "Alice"), proxy.run("Admin " + command + " remove Alice"));
    assertEquals(List.of(uuid("Bob")), List.copyOf(file(name).getKeys()));
    // Removing a name that is not listed answers msg2 and leaves the file unchanged.
    assertEquals(msg(messages + ".remove.msg2"), proxy.run("Admin " + command + " remove Eve"));
    assertEquals(List.of(uuid("Bob")), List.copyOf(file(name).getKeys()));
    // The text read at the start must match, so list commands must not rewrite Config.yml.
    assertEquals(config, Files.readString(data.toPath().resolve("Config.yml")));
  }
  
  @ParameterizedTest
  @CsvSource({ "whitelist, CMD_WHITELIST, msg5, PTW.status", "wm, CMD_WARTUNGSMODUS, msg4, PTW.maintenancemode" })
  void commandsRefuseAnUnknownNameAndAPlayerWithoutPermission(String command, String messages, String unknown, String mode) throws Exception
  {
    // "x" is shorter than three characters, so the profile service answers 404 and getUUIDFromName
    // returns "error".
    assertEquals(msg(messages + "." + unknown), proxy.run("Admin " + command + " add x"));
    assertEquals(msg(messages + ".msg1"), proxy.run("Eve " + command));
    assertEquals("off", live("cfg").getString(mode));
  }
  
  @Test
  void whileTheWhitelistIsOnOnlyListedPlayersJoin() throws Exception
  {
    // While the whitelist is off, an unlisted player joins.
    assertEquals("joined", proxy.run("join Eve"));
    proxy.run("Admin whitelist add Alice");
    proxy.run("Admin whitelist");
    assertEquals("joined", proxy.run("join Alice"));
    assertEquals("refused: " + msg("EVENT_JOIN.msg1"), proxy.run("join Eve"));
  }
  
  @Test
  void maintenanceModeTogglesAndConfigKeepsItsOtherKeys() throws Exception
  {
    assertEquals(msg("CMD_WARTUNGSMODUS.msg2"), proxy.run("Admin wartungsmodus"));
    assertEquals("on", file("Config.yml").getString("PTW.maintenancemode"));
    assertEquals("off", file("Config.yml").getString("PTW.status"));
    assertEquals("en", file("Config.yml").getString("PTW.language"));
    assertEquals(msg("CMD_WARTUNGSMODUS.msg3"), proxy.run("Admin wm"));
    assertEquals("off", file("Config.yml").getString("PTW.maintenancemode"));
  }
  
  @Test
  void duringMaintenanceOnlyItsListedPlayersJoin() throws Exception
  {
    // Bob is whitelisted but not on the maintenance list, and the whitelist itself stays off after
    // reset.
    proxy.run("Admin whitelist add Bob");
    proxy.run("Admin wm add Alice");
    proxy.run("Admin wm");
    assertEquals("joined", proxy.run("join Alice"));
    assertEquals("refused: " + msg("EVENT_JOIN.msg2"), proxy.run("join Bob"));
  }
}
