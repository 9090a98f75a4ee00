/**
 * 技能升级
 */
public final class UpgradeTable
{
	public int[][] levels=null;/*等级*/ 
	public Cell[][] nodes=null;
	public int type=0;/* 类型 */
	
	/**构造方法
	 * @param type:类型 */
	UpgradeTable(int type)
	{
		this.type = type;
		levels = null;
		nodes = null;
		
		initByType();
	}
	/**设置信息*/
	private void initByType()
	{
		levels = null;

		// Only types 0 and 1 get a table, each with a single row of levels; any other type returns
		// with levels and nodes both null.
		switch( type )
		{
			case 0:
			{
				levels= new int[][]{
						{0, 1, 2, 3, 5, 6, 7,8, 10, 22}
					};
				
				break;
			}
			case 1:
			{
				levels = new int[][]{
						{2, 3, 4, 7, 8, 9, 11, 12}
					};
				break;
			}
			default:
			{
				//其他类型没有升级表
				levels = null;
				nodes = null;
				return;
			}
		}
		
		nodes = null;
		nodes = new Cell[levels.length][];
		for( int r=0; r<levels.length; ++r )
		{
			nodes[r] = new Cell[ levels[r].length ];
		}
		for( int r=0; r<levels.length; ++r )
		{
			for( int c=0; c<levels[r].length; ++c )
			{
				// nodes mirrors the shape of levels, with one Cell per level value and 0 as its
				// second argument.
				nodes[r][c] = new Cell( levels[r][c], 0 );
			}
		}
	}
}
