package dorvivio.manager.sched;

import java.util.Vector;

import dorvivio.manager.data.RoomTemplate;
import dorvivio.manager.data.Template;

/**
 * An agent's scheduler: it keeps the agent's book and answers its
 * negotiator's meeting and room requests.
 */
public interface Scheduler {

	void startScheduler(String userId, String pref);

	void resetRoomSchedulerFiles(String agentFile, String roomFile, String ownerFile);

	void setBumping(boolean useBumping);

	void setBumpingStrategy(int strategy);

	Vector processRequest(Template t);

	Vector processRequest(Template t, int schedChoiceLevel);

	Vector processRequestList(Vector templates);

	Vector processRoomRequest(RoomTemplate t, int numOptions);

	Vector processRoomRequestList(Vector roomTemplates);

	double evaluateSchedule();
}
