/*
 * Holds a weekly alarm schedule as 7 days by 3 ints, where each int packs 8 hourly slots of four
 * bits, so a day's 24 hours span parts 0 to 2. The schedule can be parsed from, and written back
 * to, a comma-separated string of 21 integers. isScheduled and setScheduled read and edit single
 * hour slots within it.
 */
package com.selvenex.ipcam;

public class AlarmConfig {
	private int schedule[][] = new int[7][3];
	private int status;
	
	public AlarmConfig(int status){
		this.status = status;
	}
	
	public AlarmConfig(int status, String scheduleStr){
		this.status = status;
		try {
			// Any parse failure or a string with fewer than 21 values is caught and printed;
			// values parsed before the failure stay, and the rest remain zero.
			String values[] = scheduleStr.split(",");
			int k=0;
			for(int i=0;i<7;i++){
				for(int j=0;j<3;j++){
					schedule[i][j] = Integer.parseInt(values[k++]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getStatus() {
		return status;
	}

	public int getSchedule(int dayOfWeek, int part) {
		return schedule[dayOfWeek][part];
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getScheduleStr(){
		String scheduleStr = "";
		for(int i=0;i<7;i++){
			for(int j=0;j<3;j++){
				// Every value, including the last, is followed by a comma, so the string ends with
				// one; split drops the trailing empty entry, so the constructor can read it back.
				scheduleStr += schedule[i][j]+",";
			}
		}
		return scheduleStr;
	}
	
	public boolean isScheduled(int dayOfWeek,int timeIndex){
		int part = timeIndex/8;
		// Shift binds before &, so the mask is 15 shifted by (timeIndex%8)*4; for timeIndex 13,
		// part is 1 and the mask is 15<<20, the sixth nibble.
		int value = schedule[dayOfWeek][part] & 15<<timeIndex%8*4;
		return value != 0;
	}
	
	/**
	 * Sets whether activated at the specified time
	 * @param dayOfWeek 0-6
	 * @param timeIndex  0-23, each index uses four bits of the day's schedule
	 * @param activated whether the time slot is activated
	 */
	public void setScheduled(int dayOfWeek,int timeIndex,boolean activated){
		System.out.println("set day="+dayOfWeek+",timeindex="+timeIndex+",flag="+activated);
		int part = timeIndex/8;
		int index = timeIndex%8;
		if(activated){
			schedule[dayOfWeek][part] |= 15<<index*4;
		}else{
			// Clears only the four bits of that hour, leaving the other seven slots in the same
			// int untouched.
			schedule[dayOfWeek][part] &= ~(15<<index*4);
		}
		
	}
	
}
