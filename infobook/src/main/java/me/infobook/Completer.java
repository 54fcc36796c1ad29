package me.infobook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class Completer implements TabCompleter
{
    private final InfoBook plugin;

    private static final List<String> BLANK = Arrays.asList( "", "" ); // Placeholder suggestions used when no real completions apply

    public Completer( InfoBook plugin )
    {
        this.plugin = plugin;
    }

    @Override
    public List< String > onTabComplete( CommandSender sender, Command command, String alias, String[] args )
    {
        // Grab Infobook commands based on sender's permissions
        List< String > commands = new ArrayList<>();
        // Only commands whose "infobook.<name>" permission the sender holds are offered, so
        // suggestions match what the sender may run.
        for( String name : plugin.getCommandList() )
            if ( sender.hasPermission( "infobook." + name ) ) commands.add( name );
        // Return dynamic matching commands if sender is tabbing their first argument
        if ( args.length <= 1 )
            return StringUtil.copyPartialMatches( args[0], commands, new ArrayList<>() );

        // Return dynamic matching books or null if first argument is invalid
        switch( args.length )
        {
            // Case 2 falls through to case 3 when args[0] is "give" only if no return fires; the
            // default returns null, so it never does.
            case 2 :
                switch ( args[0] )
                {
                    case "get"    : // These commands accept standard book arguments in the second argument
                    case "save"   :
                    case "delete" : return getBooks( sender );
                    case "reload" : // These commands take no further arguments
                    case "list"   : return BLANK;
                    // Returning null lets Bukkit fall back to its default completion, usually
                    // online player names, which suits "give" taking a player second.
                    default       : return null;
                }
            case 3 :
                switch ( args[0] )
                {
                    case "give" : // This command accepts standard book arguments in the third argument
                        return getBooks( sender );
                    default     : // Other commands offer nothing for the third argument
                        return BLANK;
                }
            // Any command other than "give" gets the blank list here too, so tabbing past the end
            // suggests nothing.
            case 4 :
                switch ( args[0] )
                {
                    case "give" : // This command offers the quiet flag in the fourth argument
                        return Arrays.asList( "quiet" );
                    default     : // Other commands offer nothing for the fourth argument
                        return BLANK;
                }
            default :
                return null;
        }
    }

    /**
     * Console and other non-player senders get the blank list instead of book names.
     */
    public List< String > getBooks( CommandSender sender )
    {
        if( sender instanceof Player )
            return new ArrayList<>( plugin.getBooks() );
        else return BLANK;
    }
}
