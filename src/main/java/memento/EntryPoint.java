package memento;

import com.beust.jcommander.JCommander;

public class EntryPoint {

  private static void printMainHelp() {
    ConsoleUtils.copyResourceToConsole("main.txt");
  }

  public static void main(String[] args) {
    try {
        ImportCommand importCommand = new ImportCommand();
        RemoveCommand removeWordsCommand = new RemoveCommand();
        RetainCommand removeExcept = new RetainCommand();
        ExportCommand exportWords = new ExportCommand();

        JCommander parser = new JCommander();
        parser.addCommand("import", importCommand);
        parser.addCommand("remove", removeWordsCommand);
        parser.addCommand("retain", removeExcept);
        parser.addCommand("export", exportWords);
        // "legal" takes no options, so a plain Object serves as its parameter holder.
        parser.addCommand("legal", new Object());

        parser.parse(args);
        String cmd = parser.getParsedCommand();

        if ("import".equals(cmd)) {
          importCommand.run();
        } else if ("remove".equals(cmd)) {
          removeWordsCommand.run();
        } else if ("retain".equals(cmd)) {
          removeExcept.run();
        } else if ("export".equals(cmd)) {
          exportWords.run();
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
