/*
 * Holds one attendant's reply, starting as "possible" with no chosen time slot.
 */
package dorvivio.manager.data;

class AttendantResponse {
	String id;
	String status;
	TimeSlot time;
	
	public AttendantResponse(String name) {
		id = name;
		status = "possible";
		time = null;
					}
}
