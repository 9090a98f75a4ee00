/**
 *	封装技能描述
 */
public final class SkillCost
{
	private String baseName = null;
	
	/**
	 * Must hold at least 20 values: initStats reads twelve fields, then four threshold/param
	 * pairs, in this order.
	 */
	private int[]  stats = new int[5*4];	//从原始数据表中读取的各项原始数据，如初始攻力、百分比、增长等
	
	int typeId = 0;	
	int level = 0;
	
	int	 rangeBase = 0;			//范围
	int  duration = 0;			//持续回合数
						
	private int upgradeCostBase = 0;	//消耗初值
	private int mpCostBase = 0;//消耗百分比
	private int upgradeCostGrowth = 0;	//消耗增长
	private int mpCostGrowth = 0;			//百分比增长
	int  cooldown = 0;			//冷却回合
	
	int  radius = 0;
	
	int  totalCost = 0;
	int  finalCost = 0;
	
	int		damage = 0;
	int		healing = 0;
	int		castTime = 0;
	private int		effectGrowth = 0;		//施法时间增长
	int		finalTime = 0;				//最后施法时间

	
	/**
	 * 技能的种类
	 * @param typeId:用来区分不同技能的ID
	 * @param level:技能的等级
	 */
	SkillCost( int typeId, int level )
	{
		this.typeId = typeId;
		this.level = level;
		
		// A negative typeId skips the tables, so the default all-zero stats are used and the name
		// stays null.
		if( typeId>=0 )
		{
			baseName = GameDataTables.skillNames[typeId];
			stats = GameDataTables.monsterStats[typeId];
		}
		
		initStats();	
		calculate();
	}
	
	/**
	* 从数据表中读出的数据给各属性赋值	
	*/
	private void initStats()
	{
		int index=0;
		
		name = baseName;
		rangeBase = stats[index++];
		duration = stats[index++];
		upgradeCostBase = stats[index++];
		mpCostBase = stats[index++];
		upgradeCostGrowth = stats[index++];
		mpCostGrowth = stats[index++];
		cooldown = stats[index++];
		radius = stats[index++];
		damage = stats[index++];
		healing = stats[index++];
		
		castTime = stats[index++];
		effectGrowth = stats[index++];
		
		thresholds = new int[4];
		params = new int[4];
		for( int n=0; n<thresholds.length; ++n )
		{
			thresholds[n] = stats[index++];
			params[n]    = stats[index++];
		}
		// Dropped after reading, so initStats cannot run a second time.
		stats = null;
	}

	/**
	 * 根据基本的公式算出新的值
	 */
	public final void calculate()
	{
		totalCost = upgradeCostBase + level*upgradeCostGrowth;
		// Integer division truncates: mpCostBase 20, mpCostGrowth 5, level 3 gives 20*115/100 =
		// 23.
		finalCost = mpCostBase * (100+mpCostGrowth*level) / 100;
		// Growth applies level+1 times: castTime 10, effectGrowth 2, level 0 gives 12.
		finalTime = castTime + (level+1) * effectGrowth;
		
		description = "消耗"+finalCost+"真气";
	}
	
	//----------------------------------- 技能属性-----------------------------------------------

	String	name = null;
	String	description = null;

	int[]	params = null;
	int[] 	thresholds = null;

}
