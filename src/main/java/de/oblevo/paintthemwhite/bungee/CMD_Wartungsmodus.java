/*
 * Handles the /wartungsmodus command (aliases wm, maintenancemode, mm) for players who hold
 * ptw.wartungsmodus. With no arguments it toggles PTW.maintenancemode in the shared config. With
 * "list" it shows the names allowed in during maintenance, and with "add" or "remove" plus a name
 * it resolves the name to a UUID and writes or deletes that key in the maintenance configuration.
 * Changes are saved to Config.yml or Wartungsmodus.yml in the plugin data folder, and replies are
 * language entries under lgg, color-translated by tl. Other argument shapes are silently ignored.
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

public class CMD_Wartungsmodus extends Command
{
  public Configuration cfg = PaintThemWhiteMain.cfg;
  public Configuration lg = PaintThemWhiteMain.lg;
  public Configuration wtm = PaintThemWhiteMain.wtm;
  public String lgg = PaintThemWhiteMain.lgg();
  
  public CMD_Wartungsmodus()
  {
    // No proxy-level permission is set, so the permission check happens inside execute.
    super("wartungsmodus", null, new String[] { "wm", "maintenancemode", "mm" });
  }
  
  public void execute(CommandSender sender, String[] args)
  {
    // Only players get a response. Console senders return immediately.
    if (!(sender instanceof ProxiedPlayer)) {
      return;
    }
    ProxiedPlayer p = (ProxiedPlayer)sender;
    if (!p.hasPermission("ptw.wartungsmodus"))
    {
      p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.msg1"))));
      return;
    }
    // The flag is read before branching, and any value other than "on" counts as off, so a
    // missing-word or odd value toggles to "on".
    boolean wm = this.cfg.getString("PTW.maintenancemode").equals("on");
    if (args.length == 0)
    {
      if (wm)
      {
        this.cfg.set("PTW.maintenancemode", "off");
        savecfg();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.msg3"))));
      }
      else
      {
        this.cfg.set("PTW.maintenancemode", "on");
        savecfg();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.msg2"))));
      }
    }
    else if (args.length == 1)
    {
      if (args[0].equalsIgnoreCase("list"))
      {
        String list = "";
        // With no entries the reply is the list prefix plus "none".
        if (this.wtm.getKeys().isEmpty())
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.list.msg1") + "none")));
          return;
        }
        // Each value is the name stored by "add", and the names are joined with ", ".
        for (String key : this.wtm.getKeys())
        {
          String target = this.wtm.getString(key);
          if (list.length() < 1) {
            list += target;
          } else {
            list += ", " + target;
          }
        }
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.list.msg1") + list)));
      }
    }
    else if (args.length == 2) {
      if (args[0].equalsIgnoreCase("add"))
      {
        // The string "error" marks a failed name lookup. Success returns a quoted UUID that is
        // unwrapped below.
        String u = PaintThemWhiteMain.getUUIDFromName(args[1]);
        if (u.equals("error"))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.msg4"))));
          return;
        }
        // Strip the surrounding quotes and insert dashes into an undashed UUID
        String uu = u.substring(1, u.length() - 1);
        // An undashed 32-character id such as 0123456789abcdef0123456789abcdef becomes
        // 01234567-89ab-cdef-0123-456789abcdef. Other lengths go to UUID.fromString unchanged.
        UUID uui = UUID.fromString(uu.length() == 32 ? uu.substring(0, 8) + "-" + uu.substring(8, 12) + "-" + uu.substring(12, 16) + "-" + uu.substring(16, 20) + "-" + uu.substring(20) : uu);
        
        // The normalized lowercase dashed string matches the key format EVENT_JOIN looks up.
        String uuid = uui.toString();
        this.wtm.set(uuid, args[1]);
        savewtm();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.add.msg2").replaceAll("%p%", args[1]))));
      }
      else if (args[0].equalsIgnoreCase("remove"))
      {
        String u = PaintThemWhiteMain.getUUIDFromName(args[1]);
        if (u.equals("error"))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.msg4"))));
          return;
        }
        String uu = u.substring(1, u.length() - 1);
        UUID uui = UUID.fromString(uu.length() == 32 ? uu.substring(0, 8) + "-" + uu.substring(8, 12) + "-" + uu.substring(12, 16) + "-" + uu.substring(16, 20) + "-" + uu.substring(20) : uu);
        
        String uuid = uui.toString();
        // If the player is not in the maintenance list, remove.msg2 is sent and nothing is saved.
        if (!this.wtm.contains(uuid))
        {
          p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.remove.msg2"))));
          return;
        }
        // A null value deletes the key from the BungeeCord Configuration.
        this.wtm.set(uuid, null);
        savewtm();
        p.sendMessage(new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".CMD_WARTUNGSMODUS.remove.msg3").replaceAll("%p%", args[1]))));
      }
    }
  }
  
  public String tl(String text)
  {
    return ChatColor.translateAlternateColorCodes('&', text);
  }
  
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
  
  /**
   * Failures are only printed, so the in-memory list and the file can differ until the next
   * successful save.
   */
  public void savewtm()
  {
    try
    {
      ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.wtm, new File(PaintThemWhiteMain.getPlugin().getDataFolder(), "Wartungsmodus.yml"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
