/*
 * Holds the action strings that tasks use to tag broadcasts about rooms, devices, linkages,
 * sensors and scenes. Each constant is packageName followed by a fixed suffix and is built once,
 * when the class is initialised. A sender and a receiver must use the same constant for an intent
 * to match. The class has only constants, so it is never instantiated.
 */
package com.syrora.smallhost.config;

public class BroadCastFilter {
	/**
	 * Package-private and not final. The constants below read it only during class initialisation,
	 * so assigning it later changes none of them.
	 */
	static String packageName = "com.syrora.smallhost";

	/**
	 * Example: "com.syrora.smallhost" + ".task.querry.room" gives
	 * "com.syrora.smallhost.task.querry.room".
	 */
	public final static String QUERRY_ROOMS = packageName
			+ ".task.querry.room";
	
	/**
	 * Gives "com.syrora.smallhost.task.querry.device". The spelling "querry" is part of the value,
	 * so matching code must use the constant rather than retype the string.
	 */
	public final static String QUERRY_DEVICES = packageName
			+ ".task.querry.device";
		
	/**
	 * The device and linkage filter actions sit directly under ".task"; most actions from here on
	 * add ".function" after it.
	 */
	public final static String DEVICE_FILTER = packageName
			+ ".task.device.filter";
	
	public final static String LINKAGE_FILTER = packageName
			+ ".task.linkage.filter";
	public final static String FUNCTION_OF_DEVICE_FILTER = packageName
			+ ".task.function.device.filter";
	
	/**
	 * From here on every suffix starts with ".task.function.", e.g.
	 * ".task.function.add.comb.linkage.name".
	 */
	public final static String ADD_COMB_LINKAGE_NAME = packageName
			+ ".task.function.add.comb.linkage.name";
	public final static String QUERRY_ALL_LINKAGE_INFO = packageName
			+ ".task.function.querry.linkage.info";
	public final static String QUERRY_DEVICES_BY_LINKAGE_ID = packageName
			+ ".task.function.querry.devices.by.linkage.id";	
	public final static String ADD_SINGLE_DEVICE_BY_LINKAGE_ID = packageName
			+ ".task.function.add.single.device.by.linkage.id";	
	public final static String DELETE_LINKAGE_BY_ID = packageName
			+ ".task.function.delete.linkage.by.id";
	public final static String MODIFY_COMB_LINKAGE_NAME = packageName
			+ ".task.function.modify.comb.linkage.name";	
	public final static String DELETE_ITEM_BY_CONTROL_ID = packageName
			+ ".task.function.delete.item.by.control.id";	
	public final static String MODIFY_SINGLE_DEVICE = packageName
			+ ".task.function.modify.single.device";	
	/**
	 * The timing, environment, safegard and state linkage kinds each get a parallel group: query
	 * all, query single, start command, stop command and delete by id. The timing group lists
	 * delete before start and stop.
	 */
	public final static String QUERRY_ALL_TIMING_LINKAGE_INFO = packageName
			+ ".task.function.querry.all.timing.linkage.info";	
	public final static String QUERRY_SINGLE_TIMING_LINKAGE_INFO = packageName
			+ ".task.function.querry.single.timing.linkage.info";
	public final static String DELETE_TIMING_LINKAGE_BY_ID = packageName
			+ ".task.function.delete.timing.linkage.by.id";
	public final static String START_COMMAND_TIMING_LINKAGE_BY_ID = packageName
			+ ".task.function.start.command.timing.linkage.by.id";
	public final static String STOP_COMMAND_TIMING_LINKAGE_BY_ID = packageName
			+ ".task.function.stop.command.timing.linkage.by.id";
	/**
	 * The environment group follows the same pattern, with delete listed last.
	 */
	public final static String QUERRY_ALL_ENVIRONMENT_LINKAGE_INFO = packageName
			+ ".task.function.querry.all.environment.linkage.info";	
	public final static String QUERRY_SINGLE_ENVIRONMENT_LINKAGE_INFO = packageName
			+ ".task.function.querry.single.environment.linkage.info";
	public final static String START_COMMAND_ENVIRONMENT_LINKAGE_BY_ID = packageName
			+ ".task.function.start.command.environment.linkage.by.id";
	public final static String STOP_COMMAND_ENVIRONMENT_LINKAGE_BY_ID = packageName
			+ ".task.function.stop.command.environment.linkage.by.id";
	public final static String DELETE_ENVIRONMENT_LINKAGE_BY_ID = packageName
			+ ".task.function.delete.environment.linkage.by.id";
	/**
	 * The safegard group follows the same pattern; its spelling is part of each value.
	 */
	public final static String QUERRY_ALL_SAFEGARD_LINKAGE_INFO = packageName
			+ ".task.function.querry.all.safegard.linkage.info";	
	public final static String QUERRY_SINGLE_SAFEGARD_LINKAGE_INFO = packageName
			+ ".task.function.querry.single.safegard.linkage.info";
	public final static String START_COMMAND_SAFEGARD_LINKAGE_BY_ID = packageName
			+ ".task.function.start.command.safegard.linkage.by.id";
	public final static String STOP_COMMAND_SAFEGARD_LINKAGE_BY_ID = packageName
			+ ".task.function.stop.command.safegard.linkage.by.id";
	public final static String DELETE_SAFEGARD_LINKAGE_BY_ID = packageName
			+ ".task.function.delete.safegard.linkage.by.id";
	/**
	 * Sensors have only query-all and query-single actions, with no start, stop or delete.
	 */
	public final static String QUERRY_ALL_SENSORS = packageName
			+ ".task.function.querry.all.sensors";
	public final static String QUERRY_SINGLE_SENSOR = packageName
			+ ".task.function.querry.single.sensor";
	/**
	 * The state linkage group follows the same five-action pattern.
	 */
	public final static String QUERRY_ALL_STATE_LINKAGE_INFO = packageName
			+ ".task.function.querry.all.state.linkage.info";	
	public final static String QUERRY_SINGLE_STATE_LINKAGE_INFO = packageName
			+ ".task.function.querry.single.state.linkage.info";
	public final static String START_COMMAND_STATE_LINKAGE_BY_ID = packageName
			+ ".task.function.start.command.state.linkage.by.id";
	public final static String STOP_COMMAND_STATE_LINKAGE_BY_ID = packageName
			+ ".task.function.stop.command.state.linkage.by.id";
	public final static String DELETE_STATE_LINKAGE_BY_ID = packageName
			+ ".task.function.delete.state.linkage.by.id";
	/**
	 * Scenes get the same five actions as the linkage groups, plus a snapshot action and two
	 * modify actions.
	 */
	public final static String QUERRY_ALL_SCENE_INFO = packageName
			+ ".task.function.querry.all.scene.info";	
	public final static String QUERRY_SINGLE_SCENE_INFO = packageName
			+ ".task.function.querry.single.scene.info";
	public final static String START_COMMAND_SCENE_BY_ID = packageName
			+ ".task.function.start.command.scene.by.id";
	public final static String STOP_COMMAND_SCENE_BY_ID = packageName
			+ ".task.function.stop.command.scene.by.id";
	public final static String DELETE_SCENE_BY_ID = packageName
			+ ".task.function.delete.scene.by.id";	
	public final static String SCENE_SNAP = packageName
            + ".task.function.scene.snap";
	public final static String MODIFY_SCENE_NAME = packageName
            + ".task.function.modify.scene.name";
	public final static String MODIFY_SCENE = packageName
            + ".task.function.modify.scene";
}
