/**
 * 实体资源定义
 * 存储不同类型实体的精灵和图片资源路径
 */
public interface EntityAssets
{
	// 定义不同实体的精灵文件路径
	static String[] spritePaths =
	{
			"/entity/door.sprite",			// 门精灵路径
			"/entity/fire.sprite", 			// 火焰精灵路径
	};

	//定义 entity 包中动画帧 png 的访问路径
	static String[] pngPaths =
	{
			"/entity/door.png", 			// 门图片路径
			"/entity/fire.png", 			// 火焰图片路径
	};

}
