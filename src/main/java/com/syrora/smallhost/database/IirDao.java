/*
 * Reads the brand, model and format tables of a named SQLite database into entity lists and joins
 * them in memory. The joins build brand link lists and model records, looked up either by keyword
 * or by id. Each query method opens the database through DatabaseManager, reads every row of the
 * given table in the given order, then closes the cursor and the database, so callers need no
 * separate open call. The join methods load whole tables first, then match a model to a format by
 * fid and to a brand when the model code is in that brand's comma-split model_list.
 */
package com.syrora.smallhost.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.entity.DevBrandFileIirEntity;
import com.syrora.smallhost.entity.IirBrandnameEntity;
import com.syrora.smallhost.entity.IirBrandnameWithLinkEntity;
import com.syrora.smallhost.entity.IirDeviceEntity;
import com.syrora.smallhost.entity.IirFormatEntity;
import com.syrora.smallhost.entity.IirModleEntity;
import com.syrora.smallhost.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * 数据库操作类
 *
 */

public class IirDao {

	private SQLiteDatabase database;
	private String dbName;
	
	
	/**
	 * The name is handed to DatabaseManager on every open and close.
	 */
	public IirDao(String dbName) { //构造函数，保存数据库名
		this.dbName = dbName;
	}
	
	/**
	 * Keeps only brands with a matching device_id and a non-empty trimmed name; no orderBy is
	 * passed, so the result follows the query's row order.
	 */
	public  ArrayList<IirBrandnameWithLinkEntity> getBrandLinksByDevice(int device_id) {
		ArrayList<IirBrandnameWithLinkEntity> brandLinksList = new ArrayList<>();
		
		ArrayList<IirBrandnameEntity> brands = queryBrands("brands", null); //查询所有的
		for (IirBrandnameEntity entity : brands) { //对数据列表遍历
			//匹配品牌类型
			if(entity.getDevice_id()==device_id){ //按设备类型筛选
				IirBrandnameWithLinkEntity linkEntity = new IirBrandnameWithLinkEntity();
				if(entity.getBrandname().length()==0){
					//名称为空
					continue;
				}

				linkEntity.setNa(entity.getBrandname()); //名称，制造商
				linkEntity.setModelArray(entity.getModel_list()); //model_list
				brandLinksList.add(linkEntity); //循环添加列表
			}
		}
		
		return brandLinksList;
	}
	
	/**
	 * Matches keyword case-insensitively as a substring of each model's m_search_string, e.g. "Ab"
	 * matches "xABy", and only for device ids 1, 2, 3, 4, 7 and 9. A match is added only when a
	 * brand with the same device_id lists its m_code; the format fields stay unset when no format
	 * has the parsed fid.
	 */
	public ArrayList<DevBrandFileIirEntity> getDevBrandFilesByKeyword(String keyword) {
		ArrayList<DevBrandFileIirEntity> deventities = new ArrayList<>(); //处理后的list返回的结果.
		//第一步：获得所有的相关数据列表
		ArrayList<IirBrandnameEntity> brands = queryBrands("brands", null);
		ArrayList<IirModleEntity> models = queryModels("model", null);
		ArrayList<IirFormatEntity> formats = queryFormats("formats", null);
		//第二步：从型号信息中搜索
		for (IirModleEntity iirModleEntity : models) { //遍历品牌型号列表，筛选数据
			//只处理指定的设备类型
			int devid = iirModleEntity.getDevice_id();
			if(devid!=1&&devid!=2&&devid!=3&&devid!=7&&devid!=9 && devid!=4){
				continue;
			}
			DevBrandFileIirEntity entity = new DevBrandFileIirEntity();

			if(iirModleEntity.getM_search_string().toLowerCase().contains(keyword.toLowerCase())){ //判断是否有关键词，
				entity.setDevNa(iirModleEntity.getM_search_string()); //m_search 数据库行字段
				entity.setDevice_id(iirModleEntity.getDevice_id());
				entity.setM_keyfile(iirModleEntity.getM_keyfile());
				entity.setM_key_squen(iirModleEntity.getM_key_squency());


				entity.setM_code(iirModleEntity.getM_code()); //code
				entity.setM_label(iirModleEntity.getM_label());
				for (IirFormatEntity iirFormatEntity : formats) { //查找对应的格式
					// m_format_id is text and is parsed on every comparison; a non-numeric value
					// throws NumberFormatException.
					if(iirFormatEntity.getFid()==Integer.parseInt(iirModleEntity.getM_format_id())){ //格式ID是否相同
						entity.setFormat_string(iirFormatEntity.getFormat_string()); //format_string
						entity.setFormat_rule(iirFormatEntity.getC3rv()); //c3rv
						break;
					}
				}

				//设定品牌名称
				boolean isFinded = false;
				// The first brand that lists the code wins, and isFinded stops the outer loop, so
				// each model is added at most once.
				for (IirBrandnameEntity iirBrandnameEntity : brands) {
					if(isFinded){
						break;
					}
					String[] modleArray = iirBrandnameEntity.getModel_list();
					for (int i = 0; i < modleArray.length; i++) {
						//如果型号相同，则获得符合条件的
						if(modleArray[i].equals(iirModleEntity.getM_code()) &&
								iirBrandnameEntity.getDevice_id()==iirModleEntity.getDevice_id()){
							entity.setDevProduct(iirBrandnameEntity.getBrandname().trim()); //brandname
							deventities.add(entity);
							isFinded = true;
							break;
						}
					}
				}
			}

			
		}
		
		return deventities;
	}
	
	// 根据modelid获得存在的的档案
	public ArrayList<DevBrandFileIirEntity> getDevBrandFilesByIds(int[] ids,int device_id) {
		// 如何获得对数据进行处理，并返回list结果
		ArrayList<DevBrandFileIirEntity> brandFileIir_db = new ArrayList<DevBrandFileIirEntity>();
		
		//获得所有的模型，品牌名称以及format
		ArrayList<IirModleEntity> modles = queryModels("model",null);
		ArrayList<IirFormatEntity> formats = queryFormats("formats",null);
		ArrayList<IirBrandnameEntity> brands = queryBrands("brands", null);
		
		// For each id in turn, the first model with that id and the requested device_id is used;
		// ids that match nothing add no entry, and a repeated id adds a second entry.
		for (int i = 0; i < ids.length; i++) {			
			for (IirModleEntity iirModleEntity : modles) {
				if(iirModleEntity.getId()==ids[i]){
					
					DevBrandFileIirEntity entity = new DevBrandFileIirEntity();
					if(iirModleEntity.getDevice_id() != device_id) { //对比设备ID
						continue;
					}
					entity.setDevice_id(iirModleEntity.getDevice_id());
					entity.setM_keyfile(iirModleEntity.getM_keyfile());
					entity.setM_key_squen(iirModleEntity.getM_key_squency());
					entity.setFile_url(IirControlActiviy.getFileUrl(iirModleEntity.getDevice_id(), iirModleEntity.getM_keyfile()));
					
					entity.setDevNa(iirModleEntity.getM_search_string());
					entity.setM_code(iirModleEntity.getM_code());
					entity.setM_label(iirModleEntity.getM_label());

					//设定品牌名称
					boolean isFinded = false;
					// Unlike the keyword search, a model with no matching brand is still kept,
					// with its product name left unset.
					for (IirBrandnameEntity iirBrandnameEntity : brands) {
						if(iirBrandnameEntity.getDevice_id() != device_id) { //必须是同一设备才行
							continue;
						}
						if(isFinded){
							break;
						}
						String[] modleArray = iirBrandnameEntity.getModel_list();
						for (int j = 0; j < modleArray.length; j++) { //不断的遍历
							if(modleArray[j].equals(iirModleEntity.getM_code())){
								entity.setDevProduct(iirBrandnameEntity.getBrandname().trim());
								isFinded =true;
								break;
							}
						}
					}
					//设定format相关内容，找不到格式时不添加
					int format_id = Integer.parseInt(iirModleEntity.getM_format_id());
					// The entity is added only when a format with the parsed fid exists, so models
					// whose format is not found are left out.
					for (IirFormatEntity iirFormatEntity : formats) {
						if(format_id==iirFormatEntity.getFid()){
							entity.setFormat_rule(iirFormatEntity.getC3rv());
							entity.setFormat_string(iirFormatEntity.getFormat_string());
							brandFileIir_db.add(entity);
							break;
						}
					}
					
					// Stops scanning models once the first model with this id is found.
					break;
				}
				
			}
			
		}
		
		return brandFileIir_db;
	}

	/**
	 * Gets a fresh handle from DatabaseManager when there is none or the old one is no longer
	 * open; the query methods use this field.
	 */
	public void openDatabase(){ //对数据库进行管理
		if (database==null||!database.isOpen()) {
			database = DatabaseManager.getInstance().openDatabase(dbName); //如果数据库当前不可用，则重新打开
		}
	}
	
	/**
	 * The field is not cleared here; openDatabase checks isOpen on the next call.
	 */
	public void closeDatabase(){
		if(database!=null&&database.isOpen()){
			DatabaseManager.getInstance().closeDatabase(dbName);
		}
	}
	
	
	/*
	 * 查询数据列表
	 */
	public ArrayList<IirDeviceEntity> queryDevices(String device_table, String device_order){
		
		openDatabase(); //第一步：打开后，获取当前光标，
		
		ArrayList<IirDeviceEntity> ee_list = new ArrayList<IirDeviceEntity>();
		Cursor cursor = database.query(device_table, null, null, null, null, null, device_order); //对数据库查询
		
		// An empty table skips the loop and returns an empty list.
		if(cursor.moveToFirst()){
			do {
				IirDeviceEntity deentity = new IirDeviceEntity();
				deentity.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// Each text column read here is trimmed, so it must not be null in any row.
				deentity.setDevice_name((cursor.getString(cursor.getColumnIndex("device_name"))).trim());
				deentity.setDescription((cursor.getString(cursor.getColumnIndex("description"))).trim());
				ee_list.add(deentity);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase(); //关闭数据库
		return ee_list;
	}
	
	public ArrayList<IirBrandnameEntity> queryBrands(String brand_table, String brand_order){
		
		openDatabase();
		
		ArrayList<IirBrandnameEntity> ee_list = new ArrayList<IirBrandnameEntity>();
		Cursor cursor = database.query(brand_table, null, null, null, null, null, brand_order);
		
		if(cursor.moveToFirst()){
			do {
				IirBrandnameEntity bee = new IirBrandnameEntity();
				bee.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bee.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				bee.setBrandname((cursor.getString(cursor.getColumnIndex("brandname"))).trim());
				bee.setEbrandname((cursor.getString(cursor.getColumnIndex("ebrandname"))).trim());
 				bee.setModel_q(cursor.getInt(cursor.getColumnIndex("model_q")));
				bee.setOthers(cursor.getString(cursor.getColumnIndex("others")).trim());
				String mList = cursor.getString(cursor.getColumnIndex("model_list")).trim(); //多个，都是用split进行的。
				// Items are split on commas without trimming, e.g. "A1,B2" gives A1 and B2, but
				// "A1, B2" keeps " B2", which will not equal a trimmed m_code in the join methods.
				bee.setModel_list(mList.split(","));
				ee_list.add(bee);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		
		return ee_list;
	}
	
	public ArrayList<IirFormatEntity> queryFormats(String format_table, String format_order){
		
		openDatabase();
		
		ArrayList<IirFormatEntity> ee_list = new ArrayList<IirFormatEntity>();
		Cursor cursor = database.query(format_table, null, null, null, null, null, format_order);
		
		if(cursor.moveToFirst()){
			do {
				IirFormatEntity bee = new IirFormatEntity();
				bee.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bee.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
				bee.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				bee.setFormat_name((cursor.getString(cursor.getColumnIndex("format_name"))).trim());
				bee.setFormat_string((cursor.getString(cursor.getColumnIndex("format_string"))).trim());
				bee.setC3rv((cursor.getString(cursor.getColumnIndex("c3rv"))).trim());
				bee.setMatchs((cursor.getString(cursor.getColumnIndex("matchs"))).trim());
				ee_list.add(bee);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		
		return ee_list;
	}
	
	public ArrayList<IirModleEntity> queryModels(String model_table, String model_order){
		openDatabase();
		
		ArrayList<IirModleEntity> ee_list = new ArrayList<IirModleEntity>();
		Cursor cursor = database.query(model_table, null, null, null, null, null, model_order);
		
		if(cursor.moveToFirst()){
			do {
				IirModleEntity bee = new IirModleEntity();
				bee.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bee.setDevice_id(cursor.getInt(cursor.getColumnIndex("device_id")));
				bee.setM_code((cursor.getString(cursor.getColumnIndex("m_code"))).trim());
				bee.setM_label((cursor.getString(cursor.getColumnIndex("m_label"))).trim());
				bee.setM_search_string((cursor.getString(cursor.getColumnIndex("m_search_string"))).trim());
				// Kept as text here; the join methods parse it to an int to match a format's fid.
				bee.setM_format_id((cursor.getString(cursor.getColumnIndex("m_format_id"))).trim());
				bee.setM_keyfile((cursor.getString(cursor.getColumnIndex("m_keyfile"))).trim());
				bee.setM_key_squency(cursor.getInt(cursor.getColumnIndex("m_key_squency")));
				bee.setM_rank(cursor.getString(cursor.getColumnIndex("m_rank")).trim());
				ee_list.add(bee);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		return ee_list;
	}
}
