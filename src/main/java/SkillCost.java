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
	
	int	 targetKind = 0;			//范围
	int  targetCount = 0;			// number of targets
						
	private int upgradeCostBase = 0;	//消耗初值
	private int mpCostBase = 0;//消耗百分比
	private int upgradeCostGrowth = 0;	//消耗增长
	private int mpCostGrowth = 0;			//百分比增长
	int  learnLevel = 0;			// level at which it can be learned
	
	int  maxLevel = 0;
	
	int  upgradeCost = 0;
	int  mpCost = 0;
	
	int		damage = 0;
	int		healing = 0;
	int		effectBase = 0;
	private int		effectGrowth = 0;		// effect growth per level
	int		effectPercent = 0;				// effect at the current level

	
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
			stats = GameDataTables.skillStats[typeId];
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
		targetKind = stats[index++];
		targetCount = stats[index++];
		upgradeCostBase = stats[index++];
		mpCostBase = stats[index++];
		upgradeCostGrowth = stats[index++];
		mpCostGrowth = stats[index++];
		learnLevel = stats[index++];
		maxLevel = stats[index++];
		damage = stats[index++];
		healing = stats[index++];
		
		effectBase = stats[index++];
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
		upgradeCost = upgradeCostBase + level*upgradeCostGrowth;
		// Integer division truncates: mpCostBase 20, mpCostGrowth 5, level 3 gives 20*115/100 =
		// 23.
		mpCost = mpCostBase * (100+mpCostGrowth*level) / 100;
		// Growth applies level+1 times: effectBase 10, effectGrowth 2, level 0 gives 12.
		effectPercent = effectBase + (level+1) * effectGrowth;
		
		description = "消耗"+mpCost+"真气";
	}
	
	//----------------------------------- 技能属性-----------------------------------------------

	String	name = null;
	String	description = null;

	int[]	params = null;
	int[] 	thresholds = null;

}
