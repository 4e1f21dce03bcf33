package com.torratec.freeftpserver;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders user-status keys by the idle-seconds string of each entry, looked up in the map given at
 * construction.
 */
class ComparatorByIdleSeconds implements Comparator<String>
{
	/// 对比的对象
	HashMap<String, HashMap<String, String>> base_map;	
	
	 /**
	  * 构造函数。初始化对象。
	  * @param base 对比的对象
	  */
	 public ComparatorByIdleSeconds(HashMap<String, HashMap<String, String>> base)
	 {
	      this.base_map = base;
	 }
	 
	 /**
	  * 比较函数，返回整数0，表示arg0=arg1。
	  * 1表示arg0大于arg1；-1表示arg0小于arg1
	  * @param arg0 源对象1
	  * @param arg1 源对象2
	  * @return 0表示arg0=arg1。1表示arg0大于arg1。-1表示arg0小于arg1
	  */
	 @Override
	 public int compare(String arg0, String arg1)
	 {
	      // If either key is missing from the map, the pair counts as equal, so such keys get no
	      // defined place in a sort.
	      if(!base_map.containsKey(arg0) || !base_map.containsKey(arg1))
	      {
	           return 0;
	      }		 
		 
	      HashMap<String, String> data0 = base_map.get(arg0); 
	      HashMap<String, String> data1 = base_map.get(arg1);
	      
	      String value0 = data0.get(SQZCommon.KEY_USER_STATUS_IDLE_SECONDS); 
	      String value1 = data1.get(SQZCommon.KEY_USER_STATUS_IDLE_SECONDS);
	      
	      // The values are compared as numbers, so 10 seconds sorts after 9. The sign is then
	      // reduced to -1, 0 or 1.
	      int result = Long.valueOf(value0).compareTo(Long.valueOf(value1));
	           
	      if(result > 0)
	      {
	           return 1;
	      }
	      else if(result == 0)
	      {
	           return 0;
	      }
	      else
	      {
	           return -1;
	      }
	 }			
}
