/*
 * Handles the /whitelist command (alias wl) for players who hold ptw.whitelist. With no arguments
 * it toggles PTW.status in the shared config. With "list" it prints the names stored in the
 * whitelist configuration, and with "add" or "remove" plus a name it resolves the name to a UUID
 * and stores or deletes that UUID key. Each change is written straight to its YAML file in the
 * plugin data folder, and every reply is a language entry under the prefix lgg, color-translated
 * by tl. Any other argument count or subcommand does nothing.
 */
package de.oblevo.paintthemwhite.bungee;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CMD_WHITELIST extends Command
{
  public Configuration cfg = PaintThemWhiteMain.cfg;
  public Configuration whl = PaintThemWhiteMain.whl;
  public Configuration lg = PaintThemWhiteMain.lg;
  /**
   * These fields take the references and language prefix that PaintThemWhiteMain holds when this
   * command is constructed, so every message key reads as lgg + ".CMD_WHITELIST...".
   */
  public String lgg = PaintThemWhiteMain.lgg();
  
  public CMD_WHITELIST()
  {
    // The permission passed to the proxy is null, so the proxy runs any sender's command, and the
    // ptw.whitelist check is done inside execute instead.
    super("whitelist", null, new String[] { "wl" });
  }
  
  public void execute(CommandSender sender, String[] args)
  {
    // Non-player senders, such as the console, are ignored without a reply.
    if (!(sender instanceof ProxiedPlayer)) {
      return;
    }
    ProxiedPlayer p = (ProxiedPlayer)sender;
    if (!p.hasPermission("ptw.whitelist"))
    {
      p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg1"))));
      return;
    }
    // With no arguments the status flips between "on" and "off". Any other stored value is reset
    // to "off" and answered with msg4.
    if (args.length == 0)
    {
      if (this.cfg.getString("PTW.status").equals("off"))
      {
        this.cfg.set("PTW.status", "on");
        savecfg();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg2"))));
      }
      else if (this.cfg.getString("PTW.status").equals("on"))
      {
        this.cfg.set("PTW.status", "off");
        savecfg();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg3"))));
      }
      else
      {
        this.cfg.set("PTW.status", "off");
        savecfg();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg4"))));
      }
    }
    else if (args.length == 1)
    {
      if (args[0].equalsIgnoreCase("list"))
      {
        String list = "";
        // An empty whitelist is reported as the list prefix followed by "none".
        if (this.whl.getKeys().isEmpty())
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.list.msg1") + "none")));
          return;
        }
        // The values are the player names saved by "add", joined with ", ", so names A and B give
        // "A, B".
        for (String key : this.whl.getKeys())
        {
          String target = this.whl.getString(key);
          if (list.length() < 1) {
            list += target;
          } else {
            list += ", " + target;
          }
        }
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.list.msg1") + list)));
      }
    }
    else if (args.length == 2) {
      if (args[0].equalsIgnoreCase("add"))
      {
        // A failed lookup is signalled by the literal "error". Otherwise the value is a quoted
        // UUID, which the substring below unwraps.
        String u = PaintThemWhiteMain.getUUIDFromName(args[1]);
        if (u.equals("error"))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg5"))));
          return;
        }
        // Strip the surrounding quotes and insert dashes into an undashed UUID
        String uu = u.substring(1, u.length() - 1);
        // A 32-character id such as 0123456789abcdef0123456789abcdef is split 8-4-4-4-12 into
        // 01234567-89ab-cdef-0123-456789abcdef. A dashed id is passed through unchanged.
        UUID uui = UUID.fromString(uu.length() == 32 ? uu.substring(0, 8) + "-" + uu.substring(8, 12) + "-" + uu.substring(12, 16) + "-" + uu.substring(16, 20) + "-" + uu.substring(20) : uu);
        
        // Formatting through UUID gives the lowercase dashed form that EVENT_JOIN compares against
        // the connection's UUID.
        String uuid = uui.toString();
        // The UUID is the key and the typed name is the value, so adding the same player again
        // only overwrites the stored name.
        this.whl.set(uuid, args[1]);
        savewhl();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.add.msg2").replaceAll("%p%", args[1]))));
      }
      else if (args[0].equalsIgnoreCase("remove"))
      {
        String u = PaintThemWhiteMain.getUUIDFromName(args[1]);
        if (u.equals("error"))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.msg5"))));
          return;
        }
        String uu = u.substring(1, u.length() - 1);
        UUID uui = UUID.fromString(uu.length() == 32 ? uu.substring(0, 8) + "-" + uu.substring(8, 12) + "-" + uu.substring(12, 16) + "-" + uu.substring(16, 20) + "-" + uu.substring(20) : uu);
        
        String uuid = uui.toString();
        // Removing a UUID that is not listed reports remove.msg2 and leaves the file untouched.
        if (!this.whl.contains(uuid))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.remove.msg2"))));
          return;
        }
        // Setting a key to null in a BungeeCord Configuration removes that key.
        this.whl.set(uuid, null);
        savewhl();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WHITELIST.remove.msg3").replaceAll("%p%", args[1]))));
      }
    }
  }
  
  /**
   * Converts &-prefixed color codes in language text into Minecraft section-sign codes.
   */
  public String tl(String text)
  {
    return ChatColor.translateAlternateColorCodes('&', text);
  }
  
  /**
   * On an IOException the stack trace is printed and the in-memory change stays active, but it is
   * not on disk.
   */
  public void savecfg()
  {
    try
    {
      ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.cfg, new File(PaintThemWhiteMain.getPlugin().getDataFolder(), "Config.yml"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public void savewhl()
  {
    try
    {
      ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.whl, new File(PaintThemWhiteMain.getPlugin().getDataFolder(), "Whitelist.yml"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
