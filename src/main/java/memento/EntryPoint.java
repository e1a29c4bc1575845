/*
 * Registers four command objects, plus a bare "legal" command, with JCommander, parses the
 * arguments and runs the command that matches. "legal" prints a bundled text, and any other
 * outcome prints the main help. An exception from any step prints a description to stderr and
 * exits with status 1.
 */
package memento;

import com.beust.jcommander.JCommander;

public class EntryPoint {

  private static void printMainHelp() {
    ConsoleUtils.copyResourceToConsole("main.txt");
  }

  public static void main(String[] args) {
    try {
        ImportCommand importCommand = new ImportCommand();
        RemoveCommand removeCommand = new RemoveCommand();
        RetainCommand retainCommand = new RetainCommand();
        ExportCommand exportCommand = new ExportCommand();

        JCommander parser = new JCommander();
        parser.addCommand("import", importCommand);
        parser.addCommand("remove", removeCommand);
        parser.addCommand("retain", retainCommand);
        parser.addCommand("export", exportCommand);
        // The legal command takes no options, so a plain Object is its parameter holder.
        parser.addCommand("legal", new Object());

        parser.parse(args);
        // A null command matches none of the branches, because "import".equals(null) is false, so
        // it falls through to the help text.
        String cmd = parser.getParsedCommand();

        if ("import".equals(cmd)) {
          importCommand.run();
        } else if ("remove".equals(cmd)) {
          removeCommand.run();
        } else if ("retain".equals(cmd)) {
          retainCommand.run();
        } else if ("export".equals(cmd)) {
          exportCommand.run();
        } else if ("legal".equals(cmd)) {
          ConsoleUtils.copyResourceToConsole("legal.txt");
        } else {
          printMainHelp();
        }
    } catch (Exception ex) {
      System.err.println("");
      System.err.println(ConsoleUtils.describeError(ex));
      System.exit(1);
    }
  }
}
