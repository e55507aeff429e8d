package dorvivio.manager.sys;

/** where an agent writes its messages and reads its user's answers */
public interface RManagerIO {

	void write(String s);

	void writeLine(String s);

	void closeLogFile();

	String readLine();
}
