/*
 * A Glide ResourceDecoder for File models. It accepts every File and returns it unchanged, wrapped
 * in a FileResource, as the decoded result.
 */
package app.fileloader;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.file.FileResource;

public class FileDecoder implements ResourceDecoder<File, File>
{
	@Override
	public Resource<File> decode(
		File model, int width, int height, Options options
	)
	{
		// Wraps the file in a FileResource; width, height and options are not used.
		return new FileResource(model);
	}

	@Override
	public boolean handles(File file, Options options)
	{
		// Accepts every file regardless of options.
		return true;
	}
}
